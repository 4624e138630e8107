package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

/**
 * &block as a formal argument
 */
public interface RBlockArgument extends RArgument {
}
