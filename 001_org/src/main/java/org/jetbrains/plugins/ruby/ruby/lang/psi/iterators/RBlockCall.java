package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiStructureElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RLoopStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * A call with a block: call { ... } or call do ... end
 */
public interface RBlockCall extends RExpression, RPossibleCall, RPsiStructureElement, RLoopStatement {
  /**
   * @return the call the block is given to
   */
  RPossibleCall getCall();

  /**
   * @return the block
   */
  RCodeBlock getBlock();
}
