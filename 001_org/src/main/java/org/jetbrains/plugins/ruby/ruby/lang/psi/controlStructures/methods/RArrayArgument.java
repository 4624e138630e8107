package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

/**
 * *rest as a formal argument
 */
public interface RArrayArgument extends RArgument {
}
