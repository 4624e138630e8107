package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * left and right, left or right, left && right, left || right
 */
public interface RBoolBinExpression extends RBinaryExpression {
}
