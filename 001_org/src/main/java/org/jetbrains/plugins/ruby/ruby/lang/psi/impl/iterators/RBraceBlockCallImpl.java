package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for a call with a { ... } block. It is built from the tree only (no stub).
 */
public class RBraceBlockCallImpl extends RBlockCallBase implements RBraceBlockCall {
  public RBraceBlockCallImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRBraceBlockCall(this);
    } else {
      super.accept(visitor);
    }
  }

  protected String getPresentableText() {
    // Shows only the call's text, not the attached block.
    return getCall().getText();
  }
}
