package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * One declaration of a resolved symbol (a class reopened in several places gives one per place).
 */
public class SymbolPsiResolveResult extends SymbolResolveResult {
  private final PsiElement myElement;

  public SymbolPsiResolveResult(@NotNull final PsiElement element, @Nullable final Symbol symbol, final boolean valid) {
    super(symbol, valid);
    myElement = element;
  }

  @NotNull
  @Override
  public PsiElement getElement() {
    return myElement;
  }
}
