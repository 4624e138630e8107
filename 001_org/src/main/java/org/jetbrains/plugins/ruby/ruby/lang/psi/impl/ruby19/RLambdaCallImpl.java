/*
 * Represents a stabby lambda literal in the tree, sends Ruby visitors to their lambda callback and
 * types the expression as Proc. getType goes through the shared inference cache for this element,
 * and computeType supplies the fixed Proc type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RLambdaCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for a lambda literal: ->(args) { body }. It holds the argument list and the brace
 * block, and is a Proc.
 */
public class RLambdaCallImpl extends RPsiElementBaseImpl implements RLambdaCall, RExpressionEx {
  public RLambdaCallImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRLambdaCall(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // The result is Proc for every lambda, named relative to this element; the argument list and
    // the body are never inspected, so their contents don't change it.
    return RTypeFactory.createTypeClassName("Proc", this);
  }
}
