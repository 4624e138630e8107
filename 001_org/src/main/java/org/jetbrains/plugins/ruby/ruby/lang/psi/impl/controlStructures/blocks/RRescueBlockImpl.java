/*
 * Rescue-block PSI node that reads three things from its children: the block variables, the
 * exception expression written before them, and the body compound statement. getException depends
 * on getBlockVariables, because it uses the variables node as an anchor and steps left from it
 * among the siblings.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrappedAlways;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RRescueBlockImpl extends RPsiElementBaseImpl implements RRescueBlock, RWrapAndIndentCOMPSTMT,RWrappedAlways {

  public RRescueBlockImpl(ASTNode node) {
    super(node);
  }

  @Override
  @Nullable
  public RBlockVariables getBlockVariables() {
    // Returns the first direct child of block-variables type, or null when there is none.
    return (RBlockVariables) PsiTreeUtil.getChildOfType(this, RBlockVariables.class);
  }

  @Override
  @Nullable
  public RPsiElement getException() {
    final RBlockVariables blockVars = getBlockVariables();
    // Without a block-variables node there is no anchor, so null is returned even if an exception
    // class is written. With one, the nearest RPsiElement to its left under the same parent is
    // taken as the exception.
    if (blockVars != null) {
      return RubyPsiUtil.getInstance().getElementToLeftWithSameParent(blockVars, RPsiElement.class);
    }
    return null;
  }

  @Override
  public RCompoundStatement getBody() {
    return (RCompoundStatement) PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRRescueBlock(this);
    } else {
      super.accept(visitor);
    }
  }
}
