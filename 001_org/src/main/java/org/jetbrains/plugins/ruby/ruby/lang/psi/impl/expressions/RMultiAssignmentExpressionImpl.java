package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions;

import com.intellij.lang.ASTNode;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;

/**
 * a, b = values: the left-hand side is the list of targets.
 */
public class RMultiAssignmentExpressionImpl extends RAssignmentExpressionImpl implements RMultiAssignmentExpression {
  public RMultiAssignmentExpressionImpl(final ASTNode node) {
    super(node);
  }
}
