/*
 * Merges several symbols into one view. The constructor hands the first symbol to
 * DelegatingSymbol, and the overridden methods loop over all of the symbols to merge declarations
 * and concatenate children. Equality and hashing treat the symbols as a set, so their order and
 * any repeats do not matter.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.DelegatingSymbol;

/**
 * Several symbols standing in one place, e.g. the different superclasses named by the reopenings
 * of a class, or same-named members of two types. Name, kind and the rest are the first symbol's;
 * declarations and children are those of all of them.
 */
public class MultiSymbol extends DelegatingSymbol {
  private final Symbol[] mySymbols;

  /**
   * At least one symbol is needed, since an empty array fails at symbols[0]. The array is stored
   * as passed, and getSymbols returns that same array.
   */
  public MultiSymbol(@NotNull final Symbol... symbols) {
    super(symbols[0]);
    mySymbols = symbols;
  }

  @NotNull
  public Symbol[] getSymbols() {
    return mySymbols;
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable final PsiElement context) {
    // The LinkedHashSet drops a declaration that two symbols both report and keeps first-seen
    // order.
    final Set<PsiElement> result = new LinkedHashSet<PsiElement>();
    for (Symbol symbol : mySymbols) {
      result.addAll(symbol.getAllDeclarations(context));
    }
    return result;
  }

  @NotNull
  @Override
  public List<Symbol> getChildren(final Type type, @Nullable final PsiElement context) {
    // Children are not deduplicated: a child that two symbols both list appears twice, in the
    // order of the symbols.
    final List<Symbol> result = new ArrayList<Symbol>();
    for (Symbol symbol : mySymbols) {
      result.addAll(symbol.getChildren(type, context));
    }
    return result;
  }

  @NotNull
  @Override
  public List<Symbol> getChildren(final TypeSet types, final PsiElement context) {
    final List<Symbol> result = new ArrayList<Symbol>();
    for (Symbol symbol : mySymbols) {
      result.addAll(symbol.getChildren(types, context));
    }
    return result;
  }

  @Override
  public boolean equals(final Object o) {
    // Because && binds tighter than ||, the instanceof check guards the cast. Comparing sets makes
    // MultiSymbol(a, b) equal to MultiSymbol(b, a, a).
    return this == o || o instanceof MultiSymbol &&
                        new LinkedHashSet<Symbol>(Arrays.asList(mySymbols)).equals(new LinkedHashSet<Symbol>(Arrays.asList(((MultiSymbol)o).mySymbols)));
  }

  @Override
  public int hashCode() {
    // Hashes the same set that equals compares, so equal instances hash alike.
    return new LinkedHashSet<Symbol>(Arrays.asList(mySymbols)).hashCode();
  }

  @Override
  public String toString() {
    return "MultiSymbol" + Arrays.toString(mySymbols);
  }
}
