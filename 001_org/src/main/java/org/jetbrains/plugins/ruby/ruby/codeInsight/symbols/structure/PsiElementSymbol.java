package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;

/**
 * A symbol made from a declaration in the source: its project and module are those of the
 * declaration, and it is equal to the symbols made from the same declaration with the same name
 * and kind.
 */
public class PsiElementSymbol<T extends PsiElement> extends SymbolImpl {
  protected final T myPsiElement;

  public PsiElementSymbol(@NotNull final T psiElement, @Nullable final String name, @NotNull final Type type) {
    this(psiElement, name, type, null);
  }

  public PsiElementSymbol(@NotNull final T psiElement, @Nullable final String name, @NotNull final Type type, @Nullable final Symbol parent) {
    super(psiElement.getProject(), name, type, parent);
    myPsiElement = psiElement;
  }

  @Override
  public T getPsiElement() {
    return myPsiElement;
  }

  @Override
  public Module getModule() {
    return ModuleUtilCore.findModuleForPsiElement(myPsiElement);
  }

  @Override
  public boolean equals(final Object o) {
    return super.equals(o) && myPsiElement.equals(((PsiElementSymbol)o).myPsiElement);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + myPsiElement.hashCode();
  }
}
