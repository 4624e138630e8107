package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

/**
 * An element its fields (@a, @@b) belong to: a class, a module, a file.
 */
public interface RFieldHolder extends RContainer {
  /**
   * @return the fields assigned in it (outside the classes and modules nested in it), in text order
   */
  @NotNull
  List<RField> getFieldsDeclarations();
}
