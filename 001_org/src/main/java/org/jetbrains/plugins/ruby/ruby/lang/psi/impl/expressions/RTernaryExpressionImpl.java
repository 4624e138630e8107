/*
 * Models condition ? value : other. The two branches are found by position among the Ruby child
 * elements, skipping the condition when it comes first, so an incomplete expression gives null
 * branches rather than failing. The type is the union of both branch types, and a missing or
 * non-expression branch adds the empty type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * condition ? value : other. The condition is the CONDITION child; the two values are the Ruby
 * elements after it, in order. Its type is the union of the two values' types.
 */
public class RTernaryExpressionImpl extends RConditionalStatementImpl implements RTernaryExpression, RExpressionEx {
  public RTernaryExpressionImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRTernaryExpression(this);
    } else {
      super.accept(visitor);
    }
  }

  public RPsiElement getTrueCommand() {
    return getValue(0);
  }

  public RPsiElement getFalseCommand() {
    return getValue(1);
  }

  // The index-th Ruby child after the condition, or null while it is missing.
  private RPsiElement getValue(final int index) {
    final List<RPsiElement> children = RubyPsiUtil.getInstance().getChildrenByFilter(this, RPsiElement.class);
    // The condition is skipped only when it is the first Ruby child: with children [c, x, y],
    // first is 1, so index 0 is x and index 1 is y.
    final int first = !children.isEmpty() && children.get(0) == getCondition() ? 1 : 0;
    // With only [c, x], index 1 gives 1 + 1 = 2, which is not below size 2, so getFalseCommand
    // returns null.
    return first + index < children.size() ? children.get(first + index) : null;
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    final RPsiElement trueCommand = getTrueCommand();
    final RPsiElement falseCommand = getFalseCommand();
    // A null branch fails the instanceof test, just as a non-expression branch does, and adds the
    // empty type, so an unfinished "c ? 1 :" still has a type.
    final RType trueType = trueCommand instanceof RExpression ? ((RExpression)trueCommand).getType() : REmptyType.INSTANCE;
    final RType falseType = falseCommand instanceof RExpression ? ((RExpression)falseCommand).getType() : REmptyType.INSTANCE;
    return RTypeUtil.union(trueType, falseType);
  }
}
