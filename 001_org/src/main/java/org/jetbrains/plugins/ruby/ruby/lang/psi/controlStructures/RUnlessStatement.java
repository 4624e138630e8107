package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

/**
 * unless condition ... else ... end
 */
public interface RUnlessStatement extends RConditionalStatement {
}
