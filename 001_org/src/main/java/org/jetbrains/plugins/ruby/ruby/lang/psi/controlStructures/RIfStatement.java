package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * if condition then ... elsif ... else ... end
 */
public interface RIfStatement extends RConditionalStatement {
}
