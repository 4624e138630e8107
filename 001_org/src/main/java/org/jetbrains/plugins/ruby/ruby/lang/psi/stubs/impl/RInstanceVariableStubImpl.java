/*
 * Stub of an instance variable declaration that keeps only its name, stored without the leading @
 * by the named-stub base under the instance-variable element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RInstanceVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

/**
 * Stub of an instance variable's declaration: its name without the @.
 */
public class RInstanceVariableStubImpl extends RNamedStubBase<RInstanceVariable> implements RInstanceVariableStub {
  public RInstanceVariableStubImpl(StubElement parent, StringRef name) {
    super(parent, RubyStubElementTypes.INSTANCE_VARIABLE, name);
  }

  @Override
  public String toString() {
    // The @ is put back for display only, so a stored name size prints
    // RInstanceVariableStub:@size.
    return "RInstanceVariableStub:@" + getName();
  }
}
