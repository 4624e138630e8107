package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;

/**
 * statement rescue value
 */
public interface RRescueModStatement extends RConditionalStatement {
  /**
   * @return the statement before rescue
   */
  RPsiElement getStatement();

  /**
   * @return the value after rescue, used when the statement raises
   */
  RPsiElement getRescueStatement();
}
