package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.annotations.Nullable;

/**
 * (expression)
 */
public interface RGroupedExpression extends RExpression {
  @Nullable
  RExpression getExpression();
}
