package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables;

import com.intellij.psi.stubs.NamedStub;

import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

/**
 * The stub of a class variable (@@name): its name without the @@.
 */
public interface RClassVariableStub extends NamedStub<RClassVariable> {
}
