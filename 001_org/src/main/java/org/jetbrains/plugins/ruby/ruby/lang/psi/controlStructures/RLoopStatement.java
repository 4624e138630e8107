package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A loop: while, until, for; next, redo and break refer to the innermost one.
 */
public interface RLoopStatement extends RExpression {
}
