package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A constant: Name
 */
public interface RConstant extends RExpression, PsiNamedElement {
  /**
   * @return whether the constant is assigned here (A = 1)
   */
  boolean isDeclaration();
}
