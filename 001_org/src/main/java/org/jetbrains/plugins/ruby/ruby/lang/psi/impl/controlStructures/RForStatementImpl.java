/*
 * Represents a Ruby for loop and finds its parts among its direct children by type and position.
 * The first Ruby element is the loop variable, a later one is the iterated expression, and the
 * compound statement is the body. getLoopBody passes that body to code that handles every loop
 * alike, and getEndToken finds the closing end keyword.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrapLastChild;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RFormatStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RForStatementImpl extends RPsiElementBaseImpl implements RForStatement,
        RFormatStructureElement, RWrapAndIndentCOMPSTMT, RWrapLastChild
{
  public RForStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor)visitor).visitRForStatement(this);
    else super.accept(visitor);
  }

  public RPsiElement getVariable() {
    // Relies on the variable being the first RPsiElement child; the result is null if the node has
    // no such child.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }


  public RPsiElement getExpression() {
    // Asks RubyPsiUtil for the RPsiElement child at index 1. If that element is the compound body
    // rather than an expression, null is returned so that callers never mistake the body for the
    // iterated value.
    final RPsiElement expression = RubyPsiUtil.getInstance().getChildByFilter(
            this,RPsiElement.class,1);
    return expression instanceof RCompoundStatement ? null : expression;
  }

  public RCompoundStatement getBody() {
    // Takes the first RCompoundStatement child; the result is null if the node has none.
    return PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);

  }

  public ASTNode getEndToken() {
    final ASTNode node = getNode();
    return node.findChildByType(RubyTokenTypes.kEND );
  }

  public RPsiElement getLoopBody() {
    // Gives the shared loop interface the same compound statement that getBody returns.
    return getBody();
  }
}
