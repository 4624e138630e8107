package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * statement while condition
 */
public interface RWhileModStatement extends RExpression {
}
