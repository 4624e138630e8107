package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;


/**
 * A class variable: @@name
 */
public interface RClassVariable extends RField {
}
