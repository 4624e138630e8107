/*
 * Represents a Ruby if statement on top of the shared conditional implementation and finds its
 * then block, elsif blocks and else block among its direct children. Its inferred type merges the
 * types of all branch bodies. Type requests go through TypeInferenceContext's cached-or-compute
 * entry point, and computeType supplies the derivation from the branches.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RIfStatementImpl extends RConditionalStatementImpl
        implements RIfStatement, RExpressionEx,
        RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild
{
  public RIfStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor)visitor).visitRIfStatement(this);
    else super.accept(visitor);
  }

  public RCompoundStatement getThenBlock() {
    // Only the first compound statement child counts as the then block; elsif and else bodies are
    // reached through their own block elements.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @NotNull
  public List<RElsifBlock> getElsifBlocks() {
    // Returns the elsif blocks in child order, which sets the order in which computeType merges
    // their types.
    return RubyPsiUtil.getInstance().getChildrenByFilter(this,RElsifBlock.class);
  }

  public RElseBlock getElseBlock() {
    return PsiTreeUtil.getChildOfType(this, RElseBlock.class);
  }

  @NotNull
  public RType getType() {
    return TypeInferenceContext.getCachedOrComputeType(this);
  }

  @NotNull
  public RType computeType() {
    // Starts from the then block's type and folds in each elsif body in source order, then the
    // else body if there is one. For example, a then branch typed String and one elsif typed
    // Integer give union(String, Integer). With no else block, nothing more is added.
    final RCompoundStatement thenBlock = getThenBlock();
    final List<RElsifBlock> elsifs = getElsifBlocks();
    final RElseBlock elseBlock = getElseBlock();
    RType type = thenBlock.getType();
    for (RElsifBlock elsif : elsifs) {
      type = RTypeUtil.union(type, elsif.getBody().getType());
    }
    if (elseBlock != null) type = RTypeUtil.union(type, elseBlock.getBody().getType());
    return type;
  }

  public ASTNode getEndToken() {
    final ASTNode node = getNode();
    // Searches only the direct children, so an end that belongs to a nested block is not returned;
    // the result is null when there is none.
    return node.findChildByType(RubyTokenTypes.kEND );
  }
}
