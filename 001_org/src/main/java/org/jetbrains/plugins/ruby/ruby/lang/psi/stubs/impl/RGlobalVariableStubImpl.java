/*
 * Stub of a global variable declaration that keeps its name through the named-stub base. It adds a
 * help text and a kind from RGlobalVariable.Type, both given at construction and returned as
 * stored.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RGlobalVariableStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

/**
 * Stub of a global variable's declaration: its name without the $, its help text and its kind.
 */
public class RGlobalVariableStubImpl extends RNamedStubBase<RGlobalVariable> implements RGlobalVariableStub {
  /**
   * Help text as given; null when there is none.
   */
  private final String myHelp;
  private final RGlobalVariable.Type myType;

  public RGlobalVariableStubImpl(StubElement parent, StringRef name, @Nullable String help, @NotNull RGlobalVariable.Type type) {
    super(parent, RubyStubElementTypes.GLOBAL, name);
    myHelp = help;
    myType = type;
  }

  @Override
  @Nullable
  public String getHelp() {
    return myHelp;
  }

  @Override
  @NotNull
  public RGlobalVariable.Type getType() {
    return myType;
  }

  @Override
  public String toString() {
    // Only the name with a leading $ is shown, and the help and kind are left out, so the name
    // stdout prints RGlobalVariableStub:$stdout.
    return "RGlobalVariableStub:$" + getName();
  }
}
