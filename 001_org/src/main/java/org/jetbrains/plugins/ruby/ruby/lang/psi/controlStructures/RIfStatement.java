package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;

import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubySuppressionHolder;

/**
 * if condition then ... elsif ... else ... end
 */
public interface RIfStatement extends RConditionalStatement, RExpression, RBlockStatement, RubySuppressionHolder {
  /**
   * @return the statements run when the condition holds
   */
  RCompoundStatement getThenBlock();

  /**
   * @return the elsif branches, in order
   */
  @NotNull
  List<RElsifBlock> getElsifBlocks();

  /**
   * @return the else branch, or null
   */
  RElseBlock getElseBlock();
}
