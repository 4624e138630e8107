/*
 * PSI element for a Ruby string literal; all string behaviour comes from RBaseStringImpl, and this
 * class only adds visitor dispatch.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.baseString;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes.stringLiterals.RBaseStringImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RStringLiteralImpl extends RBaseStringImpl {

  public RStringLiteralImpl(final ASTNode node) {
    super(node);
  }

  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Ruby-aware visitors get the dedicated visitRStringLiteral callback; any other visitor falls
    // back to the base class dispatch.
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRStringLiteral(this);
    } else {
      super.accept(visitor);
    }
  }
}
