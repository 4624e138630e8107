package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * class << object ... end
 */
public interface RObjectClass extends RContainer {
}
