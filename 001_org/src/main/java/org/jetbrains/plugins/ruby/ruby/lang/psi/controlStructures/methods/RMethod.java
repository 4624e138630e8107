package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * def name(arguments) ... end
 */
public interface RMethod extends RContainer {
}
