package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

/**
 * The object whose singleton class is opened, "obj" in "class << obj".
 */
public interface ObjectClassAccess extends Access {
  RObjectClass getObjectClass();
}
