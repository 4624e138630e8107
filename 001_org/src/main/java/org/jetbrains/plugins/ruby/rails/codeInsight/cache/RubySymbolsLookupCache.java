/*
 * Memoizes symbol name lookups: for a pair of symbol and context it records which names resolved
 * to which symbol and context, and which names were not found. Entries are partitioned by module,
 * keyed by the module file path, with a shared default cache for null elements and elements
 * outside any module. Callers pass a PSI element only to choose the partition. The overridden
 * hooks from the base class drop one module's partition or all partitions.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.cache;

import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;

public class RubySymbolsLookupCache extends AbstractRubyPsiModificationCache {

  /**
   * One partition; both maps are keyed by the pair of queried symbol and context, and inner
   * entries are keyed by name.
   */
  private static class Cache {
    private final ConcurrentMap<Pair<Symbol, Context>, Map<String, Pair<Symbol, Context>>> matchedSymbols =
            ContainerUtil.createConcurrentWeakMap();
    private final ConcurrentMap<Pair<Symbol, Context>, Set<String>> notFoundNames =
            ContainerUtil.createConcurrentWeakMap();

    @Nullable
    public Pair<Symbol, Context> getMatchedSymbolByName(Symbol symbol, Context context, String name) {
      Pair<Symbol, Context> pair = Pair.create(symbol, context);
      Map<String, Pair<Symbol, Context>> map = matchedSymbols.get(pair);
      return map != null ? map.get(name) : null;
    }

    /**
     * The lock only makes get-or-create of the inner map atomic, so two registrants never install
     * separate maps and lose an entry; the put itself goes to a concurrent map outside the lock.
     * The key is the resolved symbol's name, so a later registration of the same name replaces the
     * earlier one.
     */
    public void registerMatchedSymbol(Symbol symbol, Context context, Symbol resolved, Context newContext) {
      Pair<Symbol, Context> pair = Pair.create(symbol, context);
      Map<String, Pair<Symbol, Context>> map;
      synchronized (matchedSymbols) {
        map = matchedSymbols.get(pair);
        if (map == null) {
          map = ContainerUtil.newConcurrentMap();
          matchedSymbols.put(pair, map);
        }
      }
      map.put(resolved.getName(), Pair.create(resolved, newContext));
    }

    /**
     * False means only that no miss was recorded, not that the name was found.
     */
    public boolean isNotFound(Symbol symbol, Context context, String name) {
      Pair<Symbol, Context> pair = Pair.create(symbol, context);
      Set<String> set = notFoundNames.get(pair);
      return set != null && set.contains(name);
    }

    /**
     * Same get-or-create locking as registerMatchedSymbol, applied to the set of missed names.
     */
    public void registerNotFoundName(Symbol symbol, Context context, String name) {
      Pair<Symbol, Context> pair = Pair.create(symbol, context);
      Set<String> set;
      synchronized (notFoundNames) {
        set = notFoundNames.get(pair);
        if (set == null) {
          set = ContainerUtil.newConcurrentSet();
          notFoundNames.put(pair, set);
        }
      }
      set.add(name);
    }

  }

  /**
   * Not final because clearProjectCache swaps in a new instance.
   */
  private Cache defaultCache = new Cache();

  private final ConcurrentMap<String, Cache> moduleCaches = ContainerUtil.newConcurrentMap();

  public RubySymbolsLookupCache(Project project) {
    super(project);
  }

  public static RubySymbolsLookupCache getInstance(Project project) {
    return ServiceManager.getService(project, RubySymbolsLookupCache.class);
  }

  /**
   * Creation is done under the moduleCaches lock so each module file path gets exactly one
   * partition; a null element or one with no module uses defaultCache.
   */
  private Cache getCacheFor(PsiElement context) {
    Module module = context != null ? ModuleUtil.findModuleForPsiElement(context) : null;
    if (module != null) {
      synchronized (moduleCaches) {
        String path = module.getModuleFilePath();
        Cache cache = moduleCaches.get(path);
        if (cache == null) {
          cache = new Cache();
          moduleCaches.put(path, cache);
        }
        return cache;
      }
    }
    else {
      return defaultCache;
    }
  }

  @Nullable
  public Pair<Symbol, Context> getMatchedSymbolByName(@Nullable PsiElement context, Symbol symbol, Context currentContext, String name) {
    return getCacheFor(context).getMatchedSymbolByName(symbol, currentContext, name);
  }

  public void registerMatchedSymbol(PsiElement context, Symbol symbol, Context currentContext, Symbol resolved, Context newContext) {
    getCacheFor(context).registerMatchedSymbol(symbol, currentContext, resolved, newContext);
  }

  public boolean isNotFound(@Nullable PsiElement context, Symbol symbol, Context currentContext, String name) {
    return getCacheFor(context).isNotFound(symbol, currentContext, name);
  }

  public void registerNotFoundName(@Nullable PsiElement context, Symbol symbol, Context currentContext, String name) {
    getCacheFor(context).registerNotFoundName(symbol, currentContext, name);
  }

  @Override
  protected void clearModuleCache(@NotNull Module module) {
    // The next lookup for this module creates an empty partition; other modules and defaultCache
    // are untouched.
    moduleCaches.remove(module.getModuleFilePath());
  }

  @Override
  protected void clearProjectCache() {
    // Replaces the default cache and drops every module cache.
    defaultCache = new Cache();
    moduleCaches.clear();
  }
}
