package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.stubs.StubElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;

/**
 * The stub of an alias statement (alias new_name old_name).
 */
public interface RAliasStub extends StubElement<RAliasStatement> {
  String getOldName();

  String getNewName();
}
