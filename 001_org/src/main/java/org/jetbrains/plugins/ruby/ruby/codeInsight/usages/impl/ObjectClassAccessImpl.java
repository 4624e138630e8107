/*
 * Holds the usage that names the object whose singleton class body is opened, and keeps that class
 * body in a final field. The usage element and toString come from AccessImpl.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ObjectClassAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;

/**
 * The object whose singleton class is opened, "obj" in "class << obj".
 */
public class ObjectClassAccessImpl extends AccessImpl implements ObjectClassAccess {
  private final RObjectClass myObjectClass;

  public ObjectClassAccessImpl(@NotNull final RPsiElement usage, @NotNull final RObjectClass objectClass) {
    super(usage);
    myObjectClass = objectClass;
  }

  public RObjectClass getObjectClass() {
    return myObjectClass;
  }
}
