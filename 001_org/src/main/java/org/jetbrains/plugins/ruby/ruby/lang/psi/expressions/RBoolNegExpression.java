package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * not a, !a
 */
public interface RBoolNegExpression extends RUnaryExpression {
}
