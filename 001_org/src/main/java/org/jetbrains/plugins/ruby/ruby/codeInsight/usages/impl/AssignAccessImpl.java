package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.AssignAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;

/**
 * The left part of an assignment, "a" in "a = 1".
 */
public class AssignAccessImpl extends AccessImpl implements AssignAccess {
  private final RAssignmentExpression myAssignment;

  public AssignAccessImpl(@NotNull final RPsiElement usage, @NotNull final RAssignmentExpression assignment) {
    super(usage);
    myAssignment = assignment;
  }

  public RPsiElement getValue() {
    return myAssignment.getValue();
  }

  /**
   * None: the variable takes the type of the assigned value.
   */
  public RType getType() {
    return null;
  }
}
