package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

/**
 * A hash literal: {key => value, key: value}
 */
public interface RAssocList extends RExpression {
}
