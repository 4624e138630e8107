package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveResult;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

/**
 * The symbol a reference resolves to. A result is valid when it is certain (found by the type of a
 * typed receiver, or by name in scope), not a guess among members of an unknown type.
 */
public class SymbolResolveResult implements ResolveResult {
  public static final SymbolResolveResult EMPTY_RESULT = new SymbolResolveResult(null, false);

  private final Symbol mySymbol;
  private final boolean myValid;

  protected SymbolResolveResult(@Nullable final Symbol symbol, final boolean valid) {
    mySymbol = symbol;
    myValid = valid;
  }

  @NotNull
  public static SymbolResolveResult create(@Nullable final Symbol symbol) {
    return create(symbol, true);
  }

  @NotNull
  public static SymbolResolveResult create(@Nullable final Symbol symbol, final boolean valid) {
    return symbol == null ? EMPTY_RESULT : new SymbolResolveResult(symbol, valid);
  }

  @Nullable
  public Symbol getSymbol() {
    return mySymbol;
  }

  /**
   * @return the declaration the symbol was made from
   */
  @Nullable
  public PsiElement getElement() {
    return mySymbol != null ? mySymbol.getPsiElement() : null;
  }

  public boolean isValidResult() {
    return myValid;
  }
}
