package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * operator operand, as -a or ~a
 */
public interface RUnaryExpression extends RExpression {
}
