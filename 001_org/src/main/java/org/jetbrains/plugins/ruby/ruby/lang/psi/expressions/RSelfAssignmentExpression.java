package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * lhs op= value, as a += 1
 */
public interface RSelfAssignmentExpression extends RAssignmentExpression {
}
