package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The left part of an operator assignment, "a" in "a += 1": it reads and writes the variable.
 */
public interface SelfAssignAccess extends WriteAccess, ExplicitTypeAccess {
  /**
   * The right part, "1" in "a += 1".
   */
  RPsiElement getValue();
}
