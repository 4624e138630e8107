package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * call { |args| ... }: a block call built from its node only (brace block calls are kept in no stub).
 */
public class RBraceBlockCallImpl extends RBlockCallBase implements RBraceBlockCall {

  public RBraceBlockCallImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor) visitor).visitRBraceBlockCall(this);
    else super.accept(visitor);
  }
}
