/*
 * Static helper that goes from an expression up to the grouped expression wrapping it; the private
 * constructor blocks instantiation.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;

public class RGroupedExpressionNavigator {

  private RGroupedExpressionNavigator() {
  }

  @Nullable
  public static RGroupedExpression getByExpression(@NotNull final PsiElement expression) {
    final PsiElement parent = expression.getParent();
    if (!(parent instanceof RGroupedExpression)) return null;
    // Identity check: a grouped parent whose inner expression is a different child gives null.
    if (((RGroupedExpression) parent).getExpression() != expression) return null;
    return (RGroupedExpression)parent;
  }
}
