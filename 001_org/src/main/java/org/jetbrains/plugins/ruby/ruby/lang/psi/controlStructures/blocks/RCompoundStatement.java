package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A list of statements: a file's, a body's, a branch's; its value is the last statement's.
 */
public interface RCompoundStatement extends RExpression {
}
