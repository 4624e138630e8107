/*
 * Holds a lambda parameter's declaration and adds no state. It passes the usage, its argument and
 * the lambda to AbstractParameter, which stores the argument and makes the lambda the scope
 * returned by getScope.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl.AbstractParameter;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ruby19.LambdaParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.controlStructures.RLambda;

/**
 * The declaration of a parameter of a lambda, "x" in "->(x) { ... }".
 */
public class LambdaParameterAccessImpl extends AbstractParameter implements LambdaParameterAccess {
  public LambdaParameterAccessImpl(@NotNull final RPsiElement usage, @NotNull final RArgument argument,
                                   @NotNull final RLambda lambda) {
    // The lambda takes the scope's place, as the method does in MethodParameterAccessImpl.
    super(usage, argument, lambda);
  }
}
