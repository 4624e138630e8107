package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * A symbol made from a declaration that works out the type of its value itself.
 */
public abstract class TypedPsiElementSymbol<T extends PsiElement> extends PsiElementSymbol<T> implements TypedSymbol {
  public TypedPsiElementSymbol(@NotNull final T psiElement, @Nullable final String name, @NotNull final Type type,
                               @Nullable final Symbol parent) {
    super(psiElement, name, type, parent);
  }
}
