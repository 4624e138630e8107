package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RReference;

/**
 * The receiver of a method call, "obj" in "obj.run".
 */
public interface CallAccess extends Access {
  /**
   * The called method's name element, "run" in "obj.run".
   */
  RPsiElement getCall();

  RReference getFullReference();
}
