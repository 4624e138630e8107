package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * left operator right
 */
public interface RBinaryExpression extends RExpression {
}
