package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolDelegateProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;

/**
 * Hands each symbol of a walk on to the wrapped processor; the symbol the processor stops on is
 * recorded in the lookup cache as the match for the name searched from the start symbol and
 * context, so the next lookup of that name finds it at once.
 */
public class SymbolCachingProcessor extends SymbolDelegateProcessor {
  private final Symbol myStartSymbol;
  private final PsiElement myCacheContext;
  private final RubySymbolsLookupCache myCache;
  private final Context myStartContext;

  /**
   * @param processor    the processor that decides
   * @param startSymbol  the symbol the walk starts from
   * @param cacheContext the element whose module's cache is used, null for the project's
   * @param cache        the lookup cache
   * @param startContext the context the walk starts with
   */
  public SymbolCachingProcessor(@NotNull final SymbolProcessor processor,
                                @NotNull final Symbol startSymbol,
                                @Nullable final PsiElement cacheContext,
                                @NotNull final RubySymbolsLookupCache cache,
                                @NotNull final Context startContext) {
    super(processor);
    myStartSymbol = startSymbol;
    myCacheContext = cacheContext;
    myCache = cache;
    myStartContext = startContext;
  }

  @Override
  public boolean process(final Symbol symbol, final Context context) {
    if (super.process(symbol, context)) {
      return true;
    }
    // Only a named symbol can be found again by name.
    if (symbol != null && symbol.getName() != null) {
      myCache.registerMatchedSymbol(myCacheContext, myStartSymbol, myStartContext, symbol, context);
    }
    return false;
  }
}
