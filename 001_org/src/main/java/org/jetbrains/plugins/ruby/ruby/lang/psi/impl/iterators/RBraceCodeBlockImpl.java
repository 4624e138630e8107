/*
 * PSI element for a Ruby code block in braces. It gets child lookup and type inference from
 * RCodeBlockBase and implements the formatter's RIndentCOMPSTMT indent model.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.indent.RIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBraceCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RBraceCodeBlockImpl extends RCodeBlockBase implements RBraceCodeBlock, RIndentCOMPSTMT {

  public RBraceCodeBlockImpl(ASTNode node) {
    super(node);
  }


  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the brace-block callback, and any other visitor falls back to the
    // superclass's generic PSI dispatch.
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor) visitor).visitRBraceCodeBlock(this);
    else super.accept(visitor);
  }
}
