/*
 * Models Ruby's trailing `if` modifier, as in `x = 1 if ok`, as a tree element. Ruby-aware
 * visitors are dispatched to their own visit method. The command is the first RPsiElement child,
 * because the guarded code comes before the keyword. The element's type is the command's type,
 * taken through TypeInferenceContext.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.modifierStatements;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.TypeInferenceContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RExpressionEx;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RConditionalStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RIfModStatementImpl extends RConditionalStatementImpl implements RIfModStatement, RExpressionEx {

  public RIfModStatementImpl(final ASTNode node) {
    super(node);
  }

  /**
   * Visitors that are RubyElementVisitor instances get visitRIfModStatement; any other visitor
   * falls back to the superclass handling.
   */
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRIfModStatement(this);
    } else {
      super.accept(visitor);
    }
  }

  public RPsiElement getCommand() {
    return PsiTreeUtil.getChildOfType(this, RPsiElement.class);
  }

  public PsiElement getModifierKeyword() {
    // Assumes the node holds at least one kIF_MOD token; with none, indexing [0] of the empty
    // array throws.
    return getNode().getChildren(TokenSet.create(RubyTokenTypes.kIF_MOD))[0].getPsi();
  }

   @NotNull
   public RType getType() {
     // Goes through TypeInferenceContext rather than calling computeType directly.
     return TypeInferenceContext.getCachedOrComputeType(this);
   }

   @NotNull
   public RType computeType() {
     final RPsiElement command = getCommand();
     // A null or non-expression command yields REmptyType.INSTANCE instead of null, which keeps
     // the @NotNull contract. For `x = 1 if ok`, the assignment's own type is returned.
     return command instanceof RExpression ? ((RExpression)command).getType() : REmptyType.INSTANCE;
   }
}
