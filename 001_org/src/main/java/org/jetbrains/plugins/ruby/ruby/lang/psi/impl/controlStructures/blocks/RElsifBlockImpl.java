/*
 * Elsif-block PSI node built on the conditional-statement base, so its condition handling comes
 * from there; this class adds only visitor dispatch and a body lookup, and it declares two
 * formatter model interfaces without implementing anything for them.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrappedAlways;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RElsifBlockImpl extends RConditionalStatementImpl implements RElsifBlock, RWrapAndIndentCOMPSTMT,RWrappedAlways{
  public RElsifBlockImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors get the specific visitRElsifBlock callback, and any other visitor falls back
    // to the generic dispatch of the base class.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRElsifBlock(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public RCompoundStatement getBody() {
    // The body is the first direct child of compound-statement type.
    return (RCompoundStatement) PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }
}
