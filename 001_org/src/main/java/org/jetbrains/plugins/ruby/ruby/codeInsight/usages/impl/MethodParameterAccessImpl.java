/*
 * Holds a method parameter's declaration. The usage, its argument and the method go up through
 * AbstractParameter, while an optional known type is kept here. getType returns that type, or
 * null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.usages.impl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.MethodParameterAccess;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RArgument;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * The declaration of a method parameter, "x" in "def run(x)".
 */
public class MethodParameterAccessImpl extends AbstractParameter implements MethodParameterAccess {
  private final RType myType;

  /**
   * Delegates with a null type, so getType answers null, meaning nothing is known about the
   * parameter's type.
   */
  public MethodParameterAccessImpl(@NotNull final RPsiElement usage, @NotNull final RArgument argument,
                                   @NotNull final RMethod method) {
    this(usage, argument, method, null);
  }

  public MethodParameterAccessImpl(@NotNull final RPsiElement usage, @NotNull final RArgument argument,
                                   @NotNull final RMethod method, final RType type) {
    // The method becomes the scope that getScope returns.
    super(usage, argument, method);
    myType = type;
  }

  public RType getType() {
    return myType;
  }
}
