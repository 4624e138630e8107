/*
 * Models Ruby's trailing `rescue` modifier, as in `a rescue b`, as a tree element with
 * Ruby-specific visitor dispatch. Its two parts are RPsiElement children picked by position: the
 * guarded statement first, then the fallback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RRescueModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RRescueModStatementImpl extends RConditionalStatementImpl implements RRescueModStatement {
  public RRescueModStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRRescueModStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  @NotNull
  public RPsiElement getStatement() {
    // PsiTreeUtil.getChildOfType yields the first RPsiElement child, so for `a rescue b` this is
    // `a`.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  public RPsiElement getRescueStatement() {
    // Passes index 1 to the filter, where getStatement takes the first match, so this picks the
    // later operand, `b` in `a rescue b`.
    return RubyPsiUtil.getInstance().getChildByFilter(this, RPsiElement.class, 1);
  }
}
