package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables;

import com.intellij.psi.stubs.NamedStub;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RHelpStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

/**
 * The stub of a global variable's declaration: its name without the $, its kind and its help text.
 */
public interface RGlobalVariableStub extends NamedStub<RGlobalVariable>, RHelpStub {
  @NotNull
  RGlobalVariable.Type getType();
}
