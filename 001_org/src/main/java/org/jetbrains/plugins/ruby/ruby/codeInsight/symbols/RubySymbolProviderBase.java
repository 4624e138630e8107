package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyPsiManager;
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

  /**
   * The provider's specific symbol for the class or module, as getCachedSpecificSymbol keeps it.
   */
  @Nullable
  public Symbol createSymbolByContainer(@NotNull final RContainer container, @NotNull final List<String> fqnPath, @Nullable final Symbol superclass) {
    return getCachedSpecificSymbol(container, container);
  }

  public boolean processDynamicSymbols(final Symbol scope, final RPsiElement container, final String name, final Processor<Symbol> processor) {
    return true;
  }

  @Nullable
  public SymbolResolveResult processSuperMethod(@NotNull final PsiElement superMethod) {
    return null;
  }

  /**
   * A symbol of the provider's own for the container the element is in (e.g. a Rails controller
   * for its class), null for the plain one.
   */
  @Nullable
  protected Symbol getSpecificSymbol(final PsiElement context, final RContainer container) {
    return null;
  }

  private final Map<RContainer, Symbol> mySpecificSymbols = new WeakHashMap<RContainer, Symbol>();
  private long mySpecificSymbolsStamp = -1;
  private final ThreadLocal<Set<RContainer>> myContainersInProgress = new ThreadLocal<Set<RContainer>>() {
    @Override
    protected Set<RContainer> initialValue() {
      return new HashSet<RContainer>();
    }
  };

  /**
   * getSpecificSymbol for the container, kept until the Ruby code of the project changes; null for
   * no container.
   */
  @Nullable
  protected final Symbol getCachedSpecificSymbol(final PsiElement context, @Nullable final RContainer container) {
    if (container == null) return null;
    final RubyPsiManager psiManager = RubyPsiManager.getInstance(container.getProject());
    final long stamp = psiManager != null ? psiManager.getModificationCount() : -1;
    synchronized (mySpecificSymbols) {
      if (stamp != mySpecificSymbolsStamp || stamp == -1) {
        mySpecificSymbols.clear();
        mySpecificSymbolsStamp = stamp;
      }
      if (mySpecificSymbols.containsKey(container)) return mySpecificSymbols.get(container);
    }
    // while this thread makes it (which may ask for the container's symbol) the plain symbol stands for it
    final Set<RContainer> inProgress = myContainersInProgress.get();
    if (!inProgress.add(container)) return null;
    final Symbol symbol;
    try {
      symbol = getSpecificSymbol(context, container);
    } finally {
      inProgress.remove(container);
    }
    synchronized (mySpecificSymbols) {
      mySpecificSymbols.put(container, symbol);
    }
    return symbol;
  }
}
