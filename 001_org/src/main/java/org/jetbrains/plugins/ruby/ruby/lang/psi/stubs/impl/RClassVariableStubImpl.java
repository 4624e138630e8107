/*
 * Stub of a class variable declaration that keeps only its name, stored by the named-stub base
 * under the class-variable element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RClassVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

/**
 * Stub of a class variable's declaration: its name without the @@.
 */
public class RClassVariableStubImpl extends RNamedStubBase<RClassVariable> implements RClassVariableStub {
  public RClassVariableStubImpl(StubElement parent, StringRef name) {
    super(parent, RubyStubElementTypes.CLASS_VARIABLE, name);
  }

  @Override
  public String toString() {
    // The @@ is added back here only for display, since the stored name lacks it, so a name count
    // prints RClassVariableStub:@@count.
    return "RClassVariableStub:@@" + getName();
  }
}
