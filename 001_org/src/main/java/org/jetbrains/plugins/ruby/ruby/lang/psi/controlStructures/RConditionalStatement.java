package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A statement that depends on a condition.
 */
public interface RConditionalStatement extends RExpression {
  @Nullable
  RCondition getCondition();
}
