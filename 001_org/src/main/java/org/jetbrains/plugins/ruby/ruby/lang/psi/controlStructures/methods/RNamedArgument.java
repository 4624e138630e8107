package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

/**
 * name: default, a keyword argument
 */
public interface RNamedArgument extends RArgument {
}
