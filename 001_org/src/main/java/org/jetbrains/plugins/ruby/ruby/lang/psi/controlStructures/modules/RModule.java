package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules;

import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * module Name ... end
 */
public interface RModule extends RContainer {
}
