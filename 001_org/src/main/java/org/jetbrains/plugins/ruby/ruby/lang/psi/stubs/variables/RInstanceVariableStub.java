package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables;

import com.intellij.psi.stubs.NamedStub;

import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

/**
 * The stub of an instance variable (@name): its name without the @.
 */
public interface RInstanceVariableStub extends NamedStub<RInstanceVariable> {
}
