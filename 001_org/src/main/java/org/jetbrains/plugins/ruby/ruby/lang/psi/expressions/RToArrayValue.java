package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * *value, spread into the items of a list
 */
public interface RToArrayValue extends RExpression {
}
