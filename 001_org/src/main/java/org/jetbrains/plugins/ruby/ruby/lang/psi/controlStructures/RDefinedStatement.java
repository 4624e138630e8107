package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * defined? expression
 */
public interface RDefinedStatement extends RExpression {
}
