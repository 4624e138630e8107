package org.jetbrains.plugins.ruby.ruby.codeInsight.usages;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The declaration of a parameter: of a method, a block, a lambda or a rescue clause, or a block-local variable.
 */
public interface ParameterAccess extends WriteAccess {
  /**
   * What the parameter belongs to: the method, block owner, lambda, rescue clause or code block.
   */
  RPsiElement getScope();
}
