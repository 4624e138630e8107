package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * if condition then ... elsif ... else ... end
 */
public interface RIfStatement extends RConditionalStatement, RExpression, RBlockStatement {
}
