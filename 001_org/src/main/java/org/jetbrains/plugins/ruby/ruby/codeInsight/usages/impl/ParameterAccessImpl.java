/*
 * Base of the parameter declarations. It stores the owner given by each subclass (method, lambda,
 * rescue block, code block or block owner) and returns it unchanged from getScope.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.ParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The declaration of a parameter, with what it belongs to.
 */
public abstract class ParameterAccessImpl extends AccessImpl implements ParameterAccess {
  private final RPsiElement myScope;

  protected ParameterAccessImpl(@NotNull final RPsiElement usage, @NotNull final RPsiElement scope) {
    super(usage);
    myScope = scope;
  }

  @NotNull
  public RPsiElement getScope() {
    return myScope;
  }
}
