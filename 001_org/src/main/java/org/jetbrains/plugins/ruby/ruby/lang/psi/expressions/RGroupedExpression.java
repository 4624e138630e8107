/*
 * Models an expression in parentheses as an expression of its own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * (expression)
 */
public interface RGroupedExpression extends RExpression {
  /**
   * May be null, so check it before unwrapping the inner expression.
   */
  @Nullable
  RPsiElement getExpression();
}
