package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A class variable: @@name
 */
public interface RClassVariable extends RExpression {
}
