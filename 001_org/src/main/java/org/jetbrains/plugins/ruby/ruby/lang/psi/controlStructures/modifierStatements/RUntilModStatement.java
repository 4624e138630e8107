package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * statement until condition
 */
public interface RUntilModStatement extends RExpression {
}
