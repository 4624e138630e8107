package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A local variable or a method name without arguments
 */
public interface RIdentifier extends RExpression, RPossibleCall {
  /**
   * @return whether this is a block's parameter, where it is declared
   */
  boolean isBlockParameterDeclaration();
}
