package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * statement if condition
 */
public interface RIfModStatement extends RExpression {
}
