package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;


/**
 * An instance variable: @name
 */
public interface RInstanceVariable extends RField {
}
