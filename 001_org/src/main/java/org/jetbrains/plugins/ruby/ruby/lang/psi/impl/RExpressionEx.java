package org.jetbrains.plugins.ruby.ruby.lang.psi.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * An expression that computes its own type; getType asks the TypeInferenceContext, which calls
 * this once per inference run.
 */
public interface RExpressionEx extends RExpression {
  @NotNull
  RType computeType();
}
