/*
 * PSI node for a parenthesised expression: it exposes its first Ruby child as the inner expression
 * and takes that expression's type, routed through TypeInferenceContext. Ruby visitors get a
 * dedicated grouped-expression callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RGroupedExpressionImpl extends RPsiElementBaseImpl implements RGroupedExpression, RExpressionEx {

  public RGroupedExpressionImpl(final ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitGroupedExpression(this);
    } else {
      super.accept(visitor);
    }
  }

  @Nullable
  public RPsiElement getExpression() {
    // Only the first RPsiElement child counts; null when there is none.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    final RPsiElement expression = getExpression();
    // A null expression also fails the instanceof test, so both an empty group and a
    // non-expression child yield REmptyType instead of null; otherwise the inner type is returned
    // unchanged.
    return expression instanceof RExpression ? ((RExpression) expression).getType() : REmptyType.INSTANCE;
  }
}
