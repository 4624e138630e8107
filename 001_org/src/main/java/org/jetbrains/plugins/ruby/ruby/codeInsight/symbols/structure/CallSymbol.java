package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A member a value is seen to answer to (a call, a field write or a constant on a variable), added
 * to the variable's duck type; its declaration is the reference that used it.
 */
public class CallSymbol extends PsiElementSymbol<RPsiElement> {
  public CallSymbol(@NotNull final String name, @NotNull final Type type, @NotNull final RPsiElement fullReference) {
    super(fullReference, name, type);
  }
}
