/*
 * PSI element for a destructuring argument that keeps the shared argument behaviour but looks for
 * its identifier one level deeper, inside its first Ruby child, and sends Ruby visitors to a
 * dedicated visit method.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.arguments;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgumentDestructing;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RArgumentDestructingImpl extends RArgumentImpl implements RArgumentDestructing {
  public RArgumentDestructingImpl(ASTNode node) {
    super(node);
  }

  @Nullable
  @Override
  public RIdentifier getIdentifier() {
    // Only the direct children of the first Ruby child are searched. The inherited final getName
    // goes through this override, so the name comes from that nested identifier.
    return PsiTreeUtil.getChildOfType(getFirstRChild(), RIdentifier.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRArgumentDestructing(this);
    } else {
      super.accept(visitor);
    }
  }
}
