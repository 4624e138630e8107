package org.jetbrains.plugins.ruby.gem;

import icons.RubyIcons;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

/**
 * Registers the gem call, which names a gem the code needs (in a Gemfile, or Kernel#gem in a script).
 */
public class GemCallTypeProvider implements RubyCallTypeProvider {
  public static final RubyCallType GEM_CALL = new RubyCallType("gem", false).withIcon(RubyIcons.Ruby.Rubygems);

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallTypes(GEM_CALL);
  }
}
