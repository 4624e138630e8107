package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A symbol provider that changes nothing; providers override what they take part in.
 */
public abstract class RubySymbolProviderBase implements RubySymbolProvider {
  @Nullable
  public Symbol getSymbolScope(@NotNull final PsiElement element) {
    return null;
  }

  @Nullable
  public Context getAccessContext(@NotNull final PsiElement element) {
    return null;
  }

  public boolean acceptsSymbol(@NotNull final Symbol symbol, @NotNull final Context context) {
    return false;
  }

  @Nullable
  public Symbol createSymbolByContainer(@NotNull final RContainer container, @NotNull final List<String> fqnPath, @Nullable final Symbol superclass) {
    return null;
  }

  public boolean processDynamicSymbols(final Symbol scope, final RPsiElement container, final String name, final Processor<Symbol> processor) {
    return true;
  }

  @Nullable
  public SymbolResolveResult processSuperMethod(@NotNull final PsiElement superMethod) {
    return null;
  }
}
