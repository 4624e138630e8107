package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * lhs = value
 */
public interface RAssignmentExpression extends RExpression {
  /**
   * @return the left-hand side, what is assigned to
   */
  @NotNull
  RPsiElement getObject();

  /**
   * @return the assigned value, null if it is missing
   */
  @Nullable
  RPsiElement getValue();

  /**
   * @return the assignment operator's token type (=, +=, ||=, ...)
   */
  @Nullable
  IElementType getOperationType();

  /**
   * @return the assignment operator
   */
  @Nullable
  PsiElement getOperation();
}
