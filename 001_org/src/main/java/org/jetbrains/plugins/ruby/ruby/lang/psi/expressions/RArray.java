package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * An array literal: [a, b]
 */
public interface RArray extends RExpression {
}
