package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RFieldHolder;

/**
 * A field: an instance variable @name or a class variable @@name.
 */
public interface RField extends RExpression {
  FieldType getFieldType();

  /**
   * @return the sigil before the name: @ or @@
   */
  String getPrefix();

  /**
   * @return the class, module or file the field belongs to
   */
  RFieldHolder getHolder();
}
