package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * condition ? value : other
 */
public interface RTernaryExpression extends RExpression {
}
