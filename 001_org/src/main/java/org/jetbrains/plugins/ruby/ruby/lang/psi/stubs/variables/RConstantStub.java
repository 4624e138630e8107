package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.variables;

import com.intellij.psi.stubs.NamedStub;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

/**
 * The stub of a constant: its name, whether it is declared (assigned) there, and the parts of its
 * qualified name.
 */
public interface RConstantStub extends NamedStub<RConstant> {
  boolean isDeclaration();

  @NotNull
  List<String> getQualifiedName();
}
