package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

/**
 * The stub of a method definition.
 */
public interface RMethodStub extends RMethodStubBase<RMethod> {
  /**
   * The visibility in effect where the method is defined.
   */
  @NotNull
  Visibility getScopeVisibility();
}
