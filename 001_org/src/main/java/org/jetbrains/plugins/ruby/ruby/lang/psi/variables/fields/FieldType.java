package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

/**
 * The kinds of fields: @instance and @@class variables.
 */
public enum FieldType {
  INSTANCE_VARIABLE, CLASS_VARIABLE
}
