package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

/**
 * An arithmetic, bit or shift operation (a + b, a | b, a << b): a call of the operator's method on
 * the left operand, typed as that call.
 */
public class RMathBinExpressionImpl extends RBinaryExpressionBase {
  public RMathBinExpressionImpl(final ASTNode node) {
    super(node);
  }
}
