package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.MethodReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;

/**
 * private, protected, public, module_function and private_class_method: alone they set the visibility
 * of the methods after them, with arguments that of the named methods.
 */
public class RubyVisibilityCallType extends RubyEvalCallType {
  public RubyVisibilityCallType(@NonNls @NotNull final String commandName) {
    super(commandName, true);
  }

  /**
   * A reference to the named method for each symbol or string argument (private :helper).
   */
  @NotNull
  @Override
  public List<PsiReference> createReferences(@NotNull final RCall call, @NotNull final List<RPsiElement> arguments) {
    final List<PsiReference> references = new ArrayList<PsiReference>();
    for (RPsiElement argument : arguments) {
      if (argument instanceof RSymbol || argument instanceof RStringLiteral) {
        references.add(new MethodReference(call, argument));
      }
    }
    return references;
  }
}
