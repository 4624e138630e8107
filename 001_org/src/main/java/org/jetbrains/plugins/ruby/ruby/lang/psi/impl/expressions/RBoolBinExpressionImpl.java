/*
 * PSI node for boolean binary expressions whose type combines both operands' types instead of
 * using the generic binary-expression inference.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;

public class RBoolBinExpressionImpl extends RBinaryExpressionBase implements RBoolBinExpression {
  public RBoolBinExpressionImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // The result is an or-type of the left and right operand; the right operand can be null when
    // no Ruby element follows the operator.
    final RPsiElement leftOp = getLeftOperand();
    final RPsiElement rightOp = getRightOperand();
    return RTypeFactory.createOrType(leftOp, rightOp);
  }

}
