package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A global variable: $name
 */
public interface RGlobalVariable extends RExpression, PsiNamedElement {
  /**
   * The kinds of global variables: plain ones ($name), back references ($&, $`, $', $+) and nth
   * references ($1, $2...)
   */
  enum Type {
    GLOBAL_VARIABLE, BACK_REFERENCE, NTH_REFERENCE
  }

  /**
   * @return the kind of the variable
   */
  Type getGlobalVariableType();
}
