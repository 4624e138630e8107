/*
 * Represents the else branch of a Ruby construct as a PSI node. It routes Ruby visitors to their
 * else-block callback and exposes the compound statement child as the branch body. The two
 * formatter interfaces it implements add no methods here and only mark the node for wrapping and
 * indentation.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrappedAlways;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RElseBlockImpl extends RPsiElementBaseImpl implements RElseBlock, RWrapAndIndentCOMPSTMT,
        RWrappedAlways {
  public RElseBlockImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRElseBlock(this);
    } else {
      super.accept(visitor);
    }
  }

  @Override
  @NotNull
  public RCompoundStatement getBody() {
    // Finds the first RCompoundStatement among the direct children through PsiTreeUtil.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }
}
