/*
 * Represents a Ruby redo statement and finds the loop it restarts. It uses the same upward search
 * as the next statement: the nearest RLoopStatement ancestor, bounded by any RContainer.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCaseStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RRedoStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RRedoStatementImpl extends RPsiElementBaseImpl implements RRedoStatement {
  public RRedoStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor)
      ((RubyElementVisitor)visitor).visitRRedoStatement(this);
    else super.accept(visitor);
  }

  @Nullable
  public RLoopStatement getLoop() {
    // A null result covers three cases: no loop ancestor, an RContainer reached first, or a
    // nearest loop-like ancestor that is a case statement. The search does not continue past that
    // case to an enclosing loop.
    final RPsiElement loop = PsiTreeUtil.getParentOfType(
            this, RLoopStatement.class, RContainer.class);
    return !(loop instanceof RLoopStatement) || loop instanceof RCaseStatement
            ? null : (RLoopStatement)loop;
  }
}
