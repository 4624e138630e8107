/*
 * Wraps a parsed Ruby case node and answers structural queries by scanning its direct children.
 * These children are the optional subject expression, the when branches in source order, the else
 * branch and the closing end keyword. Ruby visitors are sent to their own case callback, while any
 * other visitor falls back to the base element's handling.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhenCase;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RCaseStatementImpl extends RPsiElementBaseImpl implements RCaseStatement,
        RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild
{
  public RCaseStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor)visitor).visitRCaseStatement(this);
    else super.accept(visitor);
  }

  @Nullable
  public RPsiElement getExpression() {
    // PsiTreeUtil returns the first RPsiElement child, or null if there is none. In a case written
    // without a subject, that first child is already a when branch or the else block, so null is
    // returned rather than treating a branch as the subject.
    final RPsiElement expression = PsiTreeUtil.getChildOfType(this, RPsiElement.class);
    return expression instanceof RWhenCase || expression instanceof RElseBlock ?
            null : expression;
  }

  @NotNull
  public List<RWhenCase> getCases() {
    return RubyPsiUtil.getInstance().getChildrenByFilter(this,RWhenCase.class);
  }

  public RElseBlock getElseCase() {
    return PsiTreeUtil.getChildOfType(this, RElseBlock.class);
  }

  public RPsiElement getLoopBody() {
    // A case statement has no body to repeat, although break can leave it. With assertions enabled
    // this throws AssertionError; with assertions disabled, callers get null.
    assert false: "case statement has no loop body (but can be broken out of)";
    return null;
  }

  public ASTNode getEndToken() {
    final ASTNode node = getNode();
    // Only direct children of this node are searched, so an end that belongs to a nested construct
    // is never picked up. The result is null when no end child exists.
    return node.findChildByType(RubyTokenTypes.kEND );
  }
}
