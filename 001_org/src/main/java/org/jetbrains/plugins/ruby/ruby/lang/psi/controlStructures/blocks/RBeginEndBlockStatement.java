/*
 * Exposes a begin block as an expression with a value, whose statements and rescue, else and
 * ensure parts sit in one body.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;

/**
 * begin ... rescue ... else ... ensure ... end
 */
public interface RBeginEndBlockStatement extends RExpression, RBlockStatement {
  /**
   * Never null, unlike the optional parts inside the body.
   */
  @NotNull
  RBodyStatement getBody();
}
