package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * for variables in values do ... end
 */
public interface RForStatement extends RLoopStatement, RBlockStatement {
  /**
   * @return the variable after for
   */
  RPsiElement getVariable();

  /**
   * @return the value after in
   */
  RPsiElement getExpression();

  /**
   * @return the statements run on each turn
   */
  RCompoundStatement getBody();
}
