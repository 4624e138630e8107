package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A local variable or a method name without arguments
 */
public interface RIdentifier extends RExpression, RPossibleCall, PsiNamedElement {
  /**
   * @return whether this is a block's parameter, where it is declared
   */
  boolean isBlockParameterDeclaration();

  /**
   * @return whether this is a parameter (of a method, block, rescue clause or lambda, or a block-local
   *         variable), where it is declared
   */
  boolean isParameterDeclaration();

  /**
   * @return whether this is a method's parameter, where it is declared
   */
  boolean isMethodParameterDeclaration();

  /**
   * @return whether this is the variable of a rescue clause, where it is declared
   */
  boolean isRescueParameterDeclaration();

  /**
   * @return whether this is a lambda's parameter, where it is declared
   */
  boolean isLambdaParameterDeclaration();

  /**
   * @return whether this is declared as a block-local variable (after ; in a block's parameters)
   */
  boolean isBlockCallLocalDeclaration();

  /**
   * @return whether this stands for a local variable (not a parameter, not a method call)
   */
  boolean isLocalVariable();

  /**
   * @return whether this is a parameter: where it is declared, or a use of a method's parameter
   */
  boolean isParameter();

  /**
   * @return the local variable or parameter of the identifier's scope the identifier names, or null
   */
  @Nullable
  ScopeVariable getScopeVariable();

  /**
   * @return whether this names an attribute of self: a bare name that is neither a local variable
   *         nor a parameter, so it stands for a call of the attribute's reader
   */
  boolean isAttributeDefinitionHolder();
}
