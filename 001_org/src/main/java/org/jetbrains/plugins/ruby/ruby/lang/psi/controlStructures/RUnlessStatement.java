package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * unless condition ... else ... end
 */
public interface RUnlessStatement extends RConditionalStatement, RExpression, RBlockStatement {
  /**
   * @return the statements run when the condition does not hold
   */
  RCompoundStatement getThenBlock();

  /**
   * @return the else branch, or null
   */
  RElseBlock getElseBlock();
}
