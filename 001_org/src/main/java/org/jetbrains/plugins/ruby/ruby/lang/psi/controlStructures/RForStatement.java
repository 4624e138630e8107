package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * for variables in values do ... end
 */
public interface RForStatement extends RLoopStatement, RBlockStatement {
}
