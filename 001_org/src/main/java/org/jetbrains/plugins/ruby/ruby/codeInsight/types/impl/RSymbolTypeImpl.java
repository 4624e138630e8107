/*
 * Represents a type defined by a Symbol seen in a Context, delegating member listing, name lookup
 * and the presentable name to SymbolUtil. The create factory lets each registered RubyTypeProvider
 * turn the symbol into a type first, and builds a plain instance only when none does. The typed
 * flag starts true and may be changed later through setTyped. Two instances are equal when both
 * symbol and context match.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RSymbolType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyTypeProvider;

public class RSymbolTypeImpl extends RTypeBase implements RSymbolType {
  protected final Symbol mySymbol;
  protected final Context myContext;
  /**
   * The only mutable field, and it is excluded from equals and hashCode, so clearing it changes
   * isTyped but not identity.
   */
  private boolean typed;

  public RSymbolTypeImpl(@NotNull Symbol symbol, Context context) {
    mySymbol = symbol;
    myContext = context;
    typed = true;
  }

  @Override
  @NotNull
  public Symbol getSymbol() {
    return mySymbol;
  }

  public void setTyped(boolean typed) {
    this.typed = typed;
  }

  @Override
  public boolean isTyped() {
    return typed;
  }

  @Override
  public Context getContext() {
    return myContext;
  }

  @Override
  @NotNull
  public Collection<Symbol> getMembers(@NotNull SymbolFilter symbolFilter, PsiElement place) {
    ProgressManager.checkCanceled();

    // Uses the cached collection helper, passing the same symbol, context, filter and place that
    // name lookup passes to findSymbolInHierarchy.
    final List<Symbol> result = SymbolUtil.collectMembersWithCache(mySymbol, myContext, symbolFilter, place);

    return result;
  }

  @Override
  public Symbol getMemberForName(@NotNull String name, @NotNull SymbolFilter symbolFilter, PsiElement place) {
    return SymbolUtil.findSymbolInHierarchy(mySymbol, name, myContext, symbolFilter, place);
  }

  @Override
  @NonNls
  public String toString() {
    return getPresentableName();
  }

  @Override
  public String getPresentableName() {
    return SymbolUtil.getSymbolFullQualifiedName(mySymbol);
  }

  public static RType create(Symbol symbol, Context context) {
    // Providers are asked in extension order; the first non-null type is returned and the rest are
    // not consulted.
    for (RubyTypeProvider provider : Extensions.getExtensions(RubyTypeProvider.EP_NAME)) {
      ProgressManager.checkCanceled();

      RType type = provider.createTypeBySymbol(symbol, context);
      if (type != null) {
        return type;
      }
    }

    // Reached only when no provider produced a type, as happens when none are registered.
    return new RSymbolTypeImpl(symbol, context);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) return false;

    RSymbolTypeImpl that = (RSymbolTypeImpl) o;

    if (!myContext.equals(that.myContext)) return false;
    if (!mySymbol.equals(that.mySymbol)) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = mySymbol.hashCode();
    // Combines the symbol hash with the context hash in the usual way of multiplying by 31, and a
    // null context contributes 0.
    result = 31 * result + (myContext != null ? myContext.hashCode() : 0);
    return result;
  }
}
