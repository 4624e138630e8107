package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * left operator right
 */
public interface RBinaryExpression extends RExpression {
  /**
   * @return the operator's token type
   */
  IElementType getOperationType();

  RPsiElement getLeftOperand();

  RPsiElement getRightOperand();
}
