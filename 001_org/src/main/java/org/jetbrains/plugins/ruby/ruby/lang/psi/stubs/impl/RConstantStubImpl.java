/*
 * Stub of a constant that adds two things to the name kept by the named-stub base: a flag for
 * whether this occurrence declares the constant, and the parts of its qualified name. The parts
 * are held in a StringRefList whose list cannot be changed.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables.RConstantStub;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * Stub of a constant: its name, whether it is declared there, and the parts of its qualified name.
 */
public class RConstantStubImpl extends RNamedStubBase<RConstant> implements RConstantStub {
  private final boolean myDeclaration;
  private final StringRefList myQualifiedName;

  public RConstantStubImpl(StubElement parent, StringRef name, boolean declaration, StringRefList qualifiedName) {
    super(parent, RubyStubElementTypes.CONSTANT, name);
    myDeclaration = declaration;
    myQualifiedName = qualifiedName;
  }

  @Override
  public boolean isDeclaration() {
    return myDeclaration;
  }

  @Override
  @NotNull
  public List<String> getQualifiedName() {
    // Returns the list held by StringRefList, which cannot be modified through it; the list given
    // at construction must not be null or this throws.
    return myQualifiedName.getStrings();
  }

  @Override
  public String toString() {
    // For a declared constant Bar with parts [Foo, Bar] this prints RConstantStub:Bar
    // (declaration) [Foo, Bar]; without the flag a single space separates the name and the list.
    return "RConstantStub:" + getName() + (myDeclaration ? " (declaration) " : " ") + myQualifiedName;
  }
}
