package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * lhs = value
 */
public interface RAssignmentExpression extends RExpression {
}
