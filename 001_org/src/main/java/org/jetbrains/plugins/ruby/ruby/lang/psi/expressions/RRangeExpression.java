package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * first..last or first...last
 */
public interface RRangeExpression extends RExpression {
}
