/*
 * Models Ruby's trailing `while` loop, as in `i += 1 while i < 9`, as a tree element with visitor
 * dispatch. The repeated code is the first RPsiElement child. getCommand returns the same element
 * as getLoopBody, matching the other modifier statements.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RWhileModStatementImpl extends RConditionalStatementImpl implements RWhileModStatement {
  public RWhileModStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRWhileModStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  public RPsiElement getLoopBody() {
    // The body comes before `while`, so the first RPsiElement child is taken; this is null when
    // absent.
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  public RPsiElement getCommand() {
    return getLoopBody();
  }

  public PsiElement getModifierKeyword() {
    // Expects a kWHILE_MOD token child; if the array is empty, [0] throws.
    return getNode().getChildren(TokenSet.create(RubyTokenTypes.kWHILE_MOD))[0].getPsi();
  }
}
