package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * An instance variable: @name
 */
public interface RInstanceVariable extends RExpression {
}
