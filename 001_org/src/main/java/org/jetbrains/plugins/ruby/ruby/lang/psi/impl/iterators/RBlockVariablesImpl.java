/*
 * PSI element for a block's variable list. getVariables gathers the parameter identifiers by a
 * recursive visit, and getNumber gives a variable's position in that list. getScope picks the
 * element the variables belong to, based on the parent's type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.iterators;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RRescueBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockVariables;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyRecursiveElementVisitor;

public class RBlockVariablesImpl extends RPsiElementBaseImpl implements RBlockVariables {

  public RBlockVariablesImpl(ASTNode astNode) {
    super(astNode);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Ruby visitors receive the dedicated callback; any other visitor falls back to the generic
    // element handling.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRBlockVariables(this);
    } else {
      super.accept(visitor);
    }
  }

  /**
   * Returns varlist between pipes
   *
   * @return varlist between pipes
   */
  @NotNull
  public List<RIdentifier> getVariables() {
    final List<RIdentifier> vars = new ArrayList<RIdentifier>();

    // The visit is recursive, so identifiers nested deeper than direct children are also found.
    // Only those flagged as block parameter declarations are kept, in tree order.
    acceptChildren(new RubyRecursiveElementVisitor() {
      @Override
      public void visitRIdentifier(RIdentifier expr) {
        if (expr.isBlockParameterDeclaration()) {
          vars.add(expr);
        }
      }
    });

    return vars;
  }

  @NotNull
  public RPsiElement getScope() {
    final PsiElement parent = getParent();
    // For-loops and rescue blocks own their variables directly.
    if (parent instanceof RForStatement || parent instanceof RRescueBlock) {
      return (RPsiElement) parent;
    } else if (parent instanceof RCodeBlock) {
      final RPsiElement grandParent = (RPsiElement) parent.getParent();
      return grandParent;
    }

    throw new IllegalStateException("Cannot find ");
  }

  @Override
  public int getNumber(RPsiElement variable) {
    // Position is matched by identity, not equality: with variables a and b, passing b gives 1,
    // and an element not in the list gives -1.
    for (int i = 0; i < getVariables().size(); i++) {
      if (variable == getVariables().get(i)) {
        return i;
      }
    }
    return -1;
  }
}
