/*
 * PSI element for a Ruby do ... end block. It adds lookup of the closing end keyword to the shared
 * code-block behaviour. It also implements the formatter's wrap-and-indent and last-child wrap
 * models.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RDoCodeBlockImpl extends RCodeBlockBase implements RDoCodeBlock, RWrapAndIndentCOMPSTMT, RWrapLastChild {
  public RDoCodeBlockImpl(ASTNode node) {
    super(node);
  }

  public ASTNode getEndToken() {
    // Searches only the direct children of this node and returns null when there is no kEND token.
    return getNode().findChildByType(RubyTokenTypes.kEND);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) ((RubyElementVisitor) visitor).visitRDoCodeBlock(this);
    else super.accept(visitor);
  }
}
