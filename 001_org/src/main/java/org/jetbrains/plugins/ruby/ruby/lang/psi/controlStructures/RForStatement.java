package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * for variables in values do ... end
 */
public interface RForStatement extends RExpression {
}
