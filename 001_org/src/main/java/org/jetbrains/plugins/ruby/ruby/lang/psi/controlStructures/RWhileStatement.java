package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.annotations.Nullable;

/**
 * while condition do ... end
 */
public interface RWhileStatement extends RConditionalStatement, RLoopStatement, RBlockStatement {
  /**
   * @return the statements repeated
   */
  @Nullable
  RCompoundStatement getLoopBody();
}
