/*
 * Holds the receiver of an attribute assignment, with the assigned attribute and the whole
 * reference. The constructor stores them in final fields, and the getters hand them back as given.
 * The usage element and toString come from AccessImpl.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.FieldWriteAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * The receiver of an attribute assignment, "obj" in "obj.name = 1".
 */
public class FieldWriteAccessImpl extends AccessImpl implements FieldWriteAccess {
  private final RPsiElement myField;
  private final RReference myReference;

  public FieldWriteAccessImpl(@NotNull final RPsiElement usage, @NotNull final RPsiElement field,
                              @NotNull final RReference reference) {
    super(usage);
    myField = field;
    myReference = reference;
  }

  public RPsiElement getField() {
    return myField;
  }

  public RReference getFullReference() {
    return myReference;
  }
}
