package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

/**
 * The symbols declared directly in a symbol, as seen from an invocation point.
 */
public interface Children {
  /**
   * Hands each child to the processor; false when the processor stopped the walk.
   */
  boolean processChildren(@NotNull SymbolPsiProcessor processor, @Nullable PsiElement invocationPoint);

  /**
   * The first child with this name and kind, or null.
   */
  @Nullable
  Symbol getSymbolByNameAndType(@NotNull String name, @NotNull Type type, @Nullable PsiElement invocationPoint);

  /**
   * The children of the given kinds, in the order they are declared.
   */
  @NotNull
  List<Symbol> getSymbolsOfTypes(@NotNull TypeSet types, @Nullable PsiElement invocationPoint);

  /**
   * The children of one kind, in the order they are declared.
   */
  @NotNull
  default List<Symbol> getSymbolsOfType(@NotNull Type type, @Nullable PsiElement invocationPoint) {
    return getSymbolsOfTypes(type.asSet(), invocationPoint);
  }
}
