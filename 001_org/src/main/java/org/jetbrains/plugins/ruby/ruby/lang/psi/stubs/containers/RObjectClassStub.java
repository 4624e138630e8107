package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

/**
 * The stub of a singleton class definition (class << object).
 */
public interface RObjectClassStub extends RContainerStub<RObjectClass> {
}
