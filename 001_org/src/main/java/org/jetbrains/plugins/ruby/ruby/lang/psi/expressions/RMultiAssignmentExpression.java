package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * a, b = values
 */
public interface RMultiAssignmentExpression extends RAssignmentExpression {
}
