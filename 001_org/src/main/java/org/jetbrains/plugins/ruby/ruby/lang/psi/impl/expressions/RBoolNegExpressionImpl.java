/*
 * Boolean negation node whose type is the project's boolean type, built afresh on each getType
 * call without the TypeInferenceContext route used by the binary expressions.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;

public class RBoolNegExpressionImpl extends RUnaryExpressionBase implements RBoolNegExpression {
  public RBoolNegExpressionImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return RTypeFactory.createBoolType(getProject());
  }
}
