package org.jetbrains.plugins.ruby.gem;

import com.intellij.psi.PsiReference;

import icons.RubyIcons;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

/**
 * Registers the gem call, which names a gem the code needs (in a Gemfile, or Kernel#gem in a script).
 */
public class GemCallTypeProvider implements RubyCallTypeProvider {
  public static final RubyCallType GEM_CALL = new RubyCallType("gem", false) {
    /**
     * The gem's name, written as a string, refers to the gem.
     */
    @NotNull
    @Override
    public List<PsiReference> createReferences(@NotNull final RCall call, @NotNull final List<RPsiElement> arguments) {
      final RPsiElement name = arguments.isEmpty() ? null : arguments.get(0);
      return name instanceof RStringLiteral ? Collections.<PsiReference>singletonList(new GemReference(call, (RStringLiteral)name))
                                            : Collections.<PsiReference>emptyList();
    }
  }.withIcon(RubyIcons.Ruby.Rubygems);

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallTypes(GEM_CALL);
  }
}
