package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

/**
 * condition ? value : other
 */
public interface RTernaryExpression extends RExpression, RConditionalStatement {
  /**
   * @return the value when the condition holds
   */
  RPsiElement getTrueCommand();

  /**
   * @return the value when the condition does not hold
   */
  RPsiElement getFalseCommand();
}
