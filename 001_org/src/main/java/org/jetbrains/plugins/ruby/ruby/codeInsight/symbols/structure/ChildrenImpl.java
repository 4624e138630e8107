/*
 * Both lookups are built on processChildren, each passing it an anonymous processor that either
 * collects children or stops at a match. A subclass that overrides only processChildren therefore
 * gets working name-and-kind and kind lookups. The shared EMPTY instance relies on this base walk
 * visiting nothing.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessorAdapter;

/**
 * Children over a walk: subclasses say how the children are walked, the lookups are made of it.
 * This class itself has no children.
 */
public class ChildrenImpl implements Children {
  /**
   * Returns true because the walk was never stopped; with no children, the name lookup gives null
   * and the kind lookup an empty list.
   */
  public boolean processChildren(@NotNull final SymbolPsiProcessor processor, @Nullable final PsiElement invocationPoint) {
    return true;
  }

  @Nullable
  public Symbol getSymbolByNameAndType(@NotNull final String name, @NotNull final Type type, @Nullable final PsiElement invocationPoint) {
    // A one-element array lets the anonymous processor store its match in a variable that stays
    // final.
    final Symbol[] found = new Symbol[1];
    processChildren(new SymbolPsiProcessor() {
      public String getName() {
        return name;
      }

      public boolean process(final Symbol symbol) {
        if (symbol.getType() == type && name.equals(symbol.getName())) {
          found[0] = symbol;
          // Returning false stops the walk at the first match, so when two children share a name
          // and kind, the first one handed over wins.
          return false;
        }
        return true;
      }
    }, invocationPoint);
    return found[0];
  }

  @NotNull
  public List<Symbol> getSymbolsOfTypes(@NotNull final TypeSet types, @Nullable final PsiElement invocationPoint) {
    final List<Symbol> result = new ArrayList<Symbol>();
    processChildren(new SymbolPsiProcessorAdapter() {
      public boolean process(final Symbol symbol) {
        if (types.contains(symbol.getType())) {
          result.add(symbol);
        }
        // Returns true for every child, so the whole walk is seen and the list keeps the walk's
        // order.
        return true;
      }
    }, invocationPoint);
    return result;
  }

  /**
   * Holds no state, so one instance serves every symbol without children.
   */
  public static final Children EMPTY = new ChildrenImpl();
}
