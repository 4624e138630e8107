package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RClassObject;

/**
 * class << object ... end
 */
public interface RObjectClass extends RClass {
  /**
   * @return the object after "<<", or null
   */
  @Nullable
  RClassObject getObject();

  /**
   * @return the name as shown: "<<" and the object
   */
  @NotNull
  String getPresentableName();
}
