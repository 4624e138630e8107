/*
 * PSI of a break statement. It reads the values passed to break and finds the loop that the break
 * leaves.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBreakStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * break [values]
 */
public class RBreakStatementImpl extends RPsiElementBaseImpl implements RBreakStatement {
  public RBreakStatementImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // A Ruby visitor gets the break-specific callback, and any other visitor falls back to the
    // base accept.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRBreakStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  public List<RPsiElement> getParams() {
    // The values come from the first direct child that is a list of expressions. A bare break has
    // no such child, so the result is an empty list rather than null.
    final RListOfExpressions params = PsiTreeUtil.getChildOfType(this, RListOfExpressions.class);
    return params != null ? params.getElements() : Collections.<RPsiElement>emptyList();
  }

  /**
   * The nearest loop statement around, a case included (it can be broken out of); the walk stops
   * at a container, so a break outside any loop of its method gives null.
   */
  public RLoopStatement getLoop() {
    final RPsiElement loop = PsiTreeUtil.getParentOfType(this, RLoopStatement.class, RContainer.class);
    // Only a loop statement is returned. Any other result from the walk, null included, ends as
    // null.
    return loop instanceof RLoopStatement ? (RLoopStatement)loop : null;
  }
}
