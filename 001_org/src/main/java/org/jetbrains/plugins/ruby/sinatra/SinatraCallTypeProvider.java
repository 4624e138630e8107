/*
 * Adds Sinatra's template call, as in template :name do ... end, to the Ruby call types the
 * registry knows.
 */
package org.jetbrains.plugins.ruby.sinatra;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

/**
 * The named (inline) templates of a Sinatra application: template :name do ... end.
 */
public class SinatraCallTypeProvider implements RubyCallTypeProvider {
  /**
   * A shared constant, so other code can check a call against this same call type.
   */
  public static final RubyCallType TEMPLATE = new RubyEvalCallType("template", true);

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallTypes(TEMPLATE);
  }
}
