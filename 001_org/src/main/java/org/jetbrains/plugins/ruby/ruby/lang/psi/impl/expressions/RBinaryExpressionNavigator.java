package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;

/**
 * Finds the binary expression an element is an operand of.
 */
public class RBinaryExpressionNavigator {
  private RBinaryExpressionNavigator() {
  }

  /**
   * @return the binary expression whose left or right operand the element is, or null
   */
  @Nullable
  public static RBinaryExpression getBinaryExpressionByOperand(@NotNull final PsiElement element) {
    final PsiElement parent = element.getParent();
    if (parent instanceof RBinaryExpression) {
      final RBinaryExpression expression = (RBinaryExpression)parent;
      if (expression.getLeftOperand() == element || expression.getRightOperand() == element) {
        return expression;
      }
    }
    return null;
  }
}
