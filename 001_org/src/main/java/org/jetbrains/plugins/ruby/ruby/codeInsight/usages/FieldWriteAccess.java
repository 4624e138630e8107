package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * The receiver of an attribute assignment, "obj" in "obj.name = 1".
 */
public interface FieldWriteAccess extends Access {
  /**
   * The assigned attribute, "name" in "obj.name = 1".
   */
  RPsiElement getField();

  /**
   * The whole reference, "obj.name".
   */
  RReference getFullReference();
}
