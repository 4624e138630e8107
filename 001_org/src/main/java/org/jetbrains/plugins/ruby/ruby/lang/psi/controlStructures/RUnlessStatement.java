package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * unless condition ... else ... end
 */
public interface RUnlessStatement extends RConditionalStatement, RExpression, RBlockStatement {
}
