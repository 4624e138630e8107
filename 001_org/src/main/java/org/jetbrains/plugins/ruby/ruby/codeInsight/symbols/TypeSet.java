package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolFilter;

/**
 * An unchangeable set of symbol kinds; lookups in the symbol tree are narrowed by one.
 */
public class TypeSet {
  private final Set<Type> myTypes;

  public TypeSet(@NotNull final Type... types) {
    final EnumSet<Type> set = EnumSet.noneOf(Type.class);
    set.addAll(Arrays.asList(types));
    myTypes = Collections.unmodifiableSet(set);
  }

  private TypeSet(@NotNull final Set<Type> types) {
    myTypes = Collections.unmodifiableSet(types);
  }

  public boolean contains(final Type type) {
    return type != null && myTypes.contains(type);
  }

  /**
   * The kinds of both sets; neither set changes.
   */
  @NotNull
  public TypeSet union(@NotNull final TypeSet other) {
    final EnumSet<Type> set = EnumSet.noneOf(Type.class);
    set.addAll(myTypes);
    set.addAll(other.myTypes);
    return new TypeSet(set);
  }

  /**
   * The kinds of this set and the given ones; this set does not change.
   */
  @NotNull
  public TypeSet union(@NotNull final Type... types) {
    return union(new TypeSet(types));
  }

  public int size() {
    return myTypes.size();
  }

  @NotNull
  public Type[] toArray() {
    return myTypes.toArray(new Type[myTypes.size()]);
  }

  /**
   * Accepts the symbols whose kind is in this set.
   */
  @NotNull
  public SymbolFilter getFilter() {
    return new SymbolFilter() {
      public boolean accept(@NotNull final Symbol symbol) {
        return contains(symbol.getType());
      }
    };
  }

  @Override
  public boolean equals(final Object o) {
    return this == o || o instanceof TypeSet && myTypes.equals(((TypeSet)o).myTypes);
  }

  @Override
  public int hashCode() {
    return myTypes.hashCode();
  }

  @Override
  public String toString() {
    return myTypes.toString();
  }
}
