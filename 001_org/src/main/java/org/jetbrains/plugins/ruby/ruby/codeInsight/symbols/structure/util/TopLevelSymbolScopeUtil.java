package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;

import gnu.trove.TObjectIntHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.cache.RubySymbolsLookupCache;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;

/**
 * The walk of a file's top level: what is defined there and what it mixes in. A lookup of one name
 * is cached in the cache of the file's module: a name found is handed on from the cache, a name
 * the whole walk did not stop on is not looked for again until the code changes.
 */
public class TopLevelSymbolScopeUtil {
  private TopLevelSymbolScopeUtil() {
  }

  public static boolean processTopLevelSymbolWithCaching(@NotNull final TopLevelSymbol symbol, final Context context,
                                                         final SymbolProcessor processor,
                                                         final TObjectIntHashMap<Symbol> processed) {
    final String name = processor.getName();
    final PsiElement file = symbol.getPsiElement();
    if (name == null || file == null) {
      return SymbolScopeUtil.processSymbolScopeRec(symbol, context, processor, processed);
    }
    final RubySymbolsLookupCache cache = RubySymbolsLookupCache.getInstance(symbol.getProject());
    final Pair<Symbol, Context> cachedResult = cache.getMatchedSymbolByName(file, symbol, context, name);
    if (cachedResult != null && !processor.process(cachedResult.first, cachedResult.second)) {
      return false;
    }
    if (cache.isNotFound(file, symbol, context, name)) {
      return true;
    }
    final boolean result = SymbolScopeUtil.processSymbolScopeRec(symbol, context,
                                                                 new SymbolCachingProcessor(processor, symbol, file, cache, context),
                                                                 processed);
    if (result) {
      cache.registerNotFoundName(file, symbol, context, name);
    }
    return result;
  }
}
