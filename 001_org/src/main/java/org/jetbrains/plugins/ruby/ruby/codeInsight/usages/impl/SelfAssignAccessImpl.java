package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.SelfAssignAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;

/**
 * The left part of an operator assignment, "a" in "a += 1".
 */
public class SelfAssignAccessImpl extends AccessImpl implements SelfAssignAccess {
  private final RSelfAssignmentExpression mySelfAssignment;

  public SelfAssignAccessImpl(@NotNull final RPsiElement usage, @NotNull final RSelfAssignmentExpression selfAssignment) {
    super(usage);
    mySelfAssignment = selfAssignment;
  }

  public RPsiElement getValue() {
    return mySelfAssignment.getValue();
  }

  /**
   * None: the variable takes the type of the assigned value.
   */
  public RType getType() {
    return null;
  }
}
