/*
 * Ensure-block PSI node that wraps an AST node, finds its body as a child compound statement, and
 * routes visitors to the Ruby-specific callback when it can.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.RWrapAndIndentCOMPSTMT;
import org.jetbrains.plugins.ruby.ruby.lang.formatter.models.wrap.RWrappedAlways;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.REnsureBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RPsiElementBaseImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class REnsureBlockImpl extends RPsiElementBaseImpl implements REnsureBlock, RWrapAndIndentCOMPSTMT,RWrappedAlways {

  public REnsureBlockImpl(ASTNode node) {
    super(node);
  }

  @Override
  public RCompoundStatement getBody() {
    // Takes the first direct child of compound-statement type, and returns null when there is
    // none.
    return (RCompoundStatement) PsiTreeUtil.getChildOfType(this, RCompoundStatement.class);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Ruby visitors fall back to the generic accept of the base element.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitREnsureBlock(this);
    } else {
      super.accept(visitor);
    }
  }
}
