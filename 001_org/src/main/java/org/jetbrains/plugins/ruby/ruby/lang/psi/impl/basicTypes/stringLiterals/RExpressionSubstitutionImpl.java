/*
 * PSI element for an expression substitution inside a string. It holds a compound statement child
 * and routes Ruby visitors to their dedicated callback.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RExpressionSubstitution;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RExpressionSubstitutionImpl extends RPsiElementBaseImpl implements RExpressionSubstitution {
  public RExpressionSubstitutionImpl(ASTNode node) {
    super(node);
  }

  @Nullable
  public RCompoundStatement getCompoundStatement() {
    // Returns the first RCompoundStatement child, or null when there is none.
    return (RCompoundStatement) PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby-aware visitors get the specific callback. Any other visitor falls back to the generic
    // handling of the base class.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRExpressionSubstitution(this);
    } else {
      super.accept(visitor);
    }
  }
}
