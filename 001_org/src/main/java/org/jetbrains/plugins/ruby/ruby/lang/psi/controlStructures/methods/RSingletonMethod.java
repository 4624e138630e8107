package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

/**
 * def object.name(arguments) ... end
 */
public interface RSingletonMethod extends RMethod {
}
