package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * operator operand, as -a or ~a
 */
public interface RUnaryExpression extends RExpression {
  /**
   * @return the operand
   */
  RPsiElement getElement();

  /**
   * @return the operator's token type
   */
  IElementType getOperationType();

  /**
   * @return the name of the method the operator calls
   */
  String getOperationName();
}
