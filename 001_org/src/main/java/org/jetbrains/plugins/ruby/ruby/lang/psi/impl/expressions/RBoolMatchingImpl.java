/*
 * PSI node for matching expressions whose type is always the project's boolean type, whatever the
 * operands are; getType still routes through TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;

public class RBoolMatchingImpl extends RBinaryExpressionBase implements RBoolMatchingExpression {
  public RBoolMatchingImpl(final ASTNode node) {
    super(node);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // Operands are never inspected, so computing this type does not recurse into them.
    return RTypeFactory.createBoolType(getProject());
  }
}
