/*
 * Holds the two names of an alias statement as string references in a stub of the alias-statement
 * element type, so the names can be read without the syntax tree. Each getter turns its reference
 * back into a plain string.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RAliasStub;

/**
 * Stub of an alias statement: the new and the old name.
 */
public class RAliasStubImpl extends StubBase<RAliasStatement> implements RAliasStub {
  private final StringRef myOldName;
  private final StringRef myNewName;

  public RAliasStubImpl(StubElement parent, StringRef oldName, StringRef newName) {
    super(parent, RubyStubElementTypes.ALIAS_STATEMENT);
    myOldName = oldName;
    myNewName = newName;
  }

  @Override
  public String getOldName() {
    return StringRef.toString(myOldName);
  }

  @Override
  public String getNewName() {
    return StringRef.toString(myNewName);
  }

  @Override
  public String toString() {
    // The new name comes first, so with new name to_s and old name inspect this prints
    // RAliasStub:to_s=inspect.
    return "RAliasStub:" + getNewName() + "=" + getOldName();
  }
}
