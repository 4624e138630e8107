package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * statement unless condition
 */
public interface RUnlessModStatement extends RExpression {
}
