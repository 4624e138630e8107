/*
 * PSI element for a Ruby float literal; its type comes from the shared numeric base with "Float"
 * as the fallback class, so a modifier can still make it Complex or Rational.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.basicTypes;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RFloatConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

public class RFloatConstantImpl extends RNumericConstantBase implements RFloatConstant {

  public RFloatConstantImpl(final ASTNode node) {
    super(node, "Float");
  }

  /**
   * Ruby-aware visitors get the float-specific callback; any other visitor falls back to the
   * generic handling of the superclass.
   */
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof RubyElementVisitor) {
      ((RubyElementVisitor) visitor).visitRFloatConstant(this);
    } else {
      super.accept(visitor);
    }
  }
}
