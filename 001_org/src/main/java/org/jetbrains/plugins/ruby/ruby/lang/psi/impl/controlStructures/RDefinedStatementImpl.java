/*
 * Bare PSI element for the defined statement that adds no queries of its own. It checks the
 * visitor's run-time type, sending Ruby visitors to visitRDefinedStatement and letting other
 * visitors go through the base element's accept.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RDefinedStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RDefinedStatementImpl extends RPsiElementBaseImpl implements RDefinedStatement {
  public RDefinedStatementImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor)visitor).visitRDefinedStatement(this);
    } else {
      super.accept(visitor);
    }
  }
}
