/*
 * Represents a Ruby next statement and gives access to its optional value list and to the loop it
 * continues. The loop is found by walking up the tree, and code-container elements act as a
 * boundary for that walk.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RNextStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RNextStatementImpl extends RPsiElementBaseImpl implements RNextStatement {
  public RNextStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRNextStatement(this);
    } else super.accept(visitor);
  }

  public RLoopStatement getLoop() {
    // getParentOfType searches strict ancestors and returns null as soon as it reaches an
    // RContainer before any RLoopStatement. A next inside an RContainer that is nested in a loop
    // therefore never resolves to that outer loop.
    final RPsiElement loop = PsiTreeUtil.getParentOfType(
            this, RLoopStatement.class, RContainer.class);
    // a case statement is a loop statement too, but it is not a loop
    return 
            !(loop instanceof RLoopStatement) || loop instanceof RCaseStatement
                    ? null : (RLoopStatement)loop;
  }

  public RListOfExpressions getExpressions() {
    // The result is null when the statement carries no value list.
    return PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
  }
}
