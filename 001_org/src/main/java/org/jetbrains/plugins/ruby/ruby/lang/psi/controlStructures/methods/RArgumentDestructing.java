package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

/**
 * (a, b) as a formal argument
 */
public interface RArgumentDestructing extends RArgument {
}
