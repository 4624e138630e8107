package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * left =~ right, left !~ right
 */
public interface RBoolMatchingExpression extends RBinaryExpression {
}
