package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The left part of an assignment, "a" in "a = 1".
 */
public interface AssignAccess extends WriteAccess, ExplicitTypeAccess {
  /**
   * The assigned value, null when the assignment has none.
   */
  RPsiElement getValue();
}
