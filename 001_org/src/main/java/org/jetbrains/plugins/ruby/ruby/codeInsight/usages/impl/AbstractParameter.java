package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;

/**
 * The declaration of a parameter written as an argument of a method or a lambda.
 */
public abstract class AbstractParameter extends ParameterAccessImpl {
  private final RArgument myArgument;

  protected AbstractParameter(@NotNull final RPsiElement usage, @NotNull final RArgument argument,
                              @NotNull final RPsiElement scope) {
    super(usage, scope);
    myArgument = argument;
  }

  @NotNull
  public RArgument getArgument() {
    return myArgument;
  }
}
