package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;

/**
 * The stub of a singleton method definition (def object.name).
 */
public interface RSingletonMethodStub extends RMethodStubBase<RSingletonMethod> {
}
