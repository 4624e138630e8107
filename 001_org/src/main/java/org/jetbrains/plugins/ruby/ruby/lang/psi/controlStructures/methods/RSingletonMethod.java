package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import org.jetbrains.annotations.Nullable;

/**
 * def object.name(arguments) ... end
 */
public interface RSingletonMethod extends RMethod {
  /**
   * @return the object before the dot ("self" in "def self.foo"), or null
   */
  @Nullable
  RClassObject getClassObject();
}
