package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * The block of a block call
 */
public interface RCodeBlock extends RPsiElement, RExpression {
  /**
   * @return the statements of the block
   */
  RCompoundStatement getCompoundStatement();

  /**
   * @return the call with a block this block is part of
   */
  RBlockCall getBlockCall();
  RBlockVariables getBlockVariables();

}
