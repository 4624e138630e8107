/*
 * Gives operator assignments their own visitor callback; the rest of their behaviour comes from
 * the assignment base class.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * An operator assignment (a += 1, a ||= b): the operator is one of the op= tokens.
 */
public class RSelfAssignmentExpressionImpl extends RAssignmentExpressionImpl implements RSelfAssignmentExpression {
  public RSelfAssignmentExpressionImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets the specific visitRSelfAssignmentExpression call; any other visitor
    // takes the inherited accept path, so platform visitors still reach this element.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRSelfAssignmentExpression(this);
    } else {
      super.accept(visitor);
    }
  }
}
