/*
 * Tree node for the list of block-local variables that follows the semicolon in a block's
 * parameters; its only behavior of its own is visitor dispatch.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.ruby19.controlStructures;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RBlockLocalVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * PSI element for the block-local variables after ';' in a block's parameters: { |a; b, c| }.
 */
public class RBlockLocalVariablesImpl extends RPsiElementBaseImpl implements RBlockLocalVariables {
  public RBlockLocalVariablesImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // The Ruby callback here is visitBlockLocalVariable; visitors that are not Ruby visitors take
    // the base class's generic path instead.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitBlockLocalVariable(this);
    } else {
      super.accept(visitor);
    }
  }
}
