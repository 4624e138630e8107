package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * class Name < SuperClass ... end
 */
public interface RClass extends RContainer {
}
