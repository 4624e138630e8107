package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * receiver[index]
 */
public interface RArrayIndexing extends RExpression {
}
