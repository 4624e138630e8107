package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;

/**
 * Takes the symbols met in a walk of a symbol's scope (its own children, mixins and superclasses),
 * each with the context it was reached in; returning false stops the walk.
 */
public interface SymbolProcessor {
  boolean process(Symbol symbol, Context context);

  /**
   * The only name the walk is after, null for every name.
   */
  @Nullable
  String getName();

  /**
   * Where the lookup is made from; the walk ends with the file holding it. Null for none.
   */
  @Nullable
  PsiElement getInvocationPoint();
}
