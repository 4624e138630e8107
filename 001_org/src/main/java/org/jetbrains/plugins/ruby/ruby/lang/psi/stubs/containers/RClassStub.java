package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * The stub of a class definition.
 */
public interface RClassStub extends RContainerStub<RClass> {
  /**
   * The superclass: its name (an RStubName), the fields of a Struct.new superclass (a set of
   * strings), or null.
   */
  @Nullable
  Object getSuperClass();
}
