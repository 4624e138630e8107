package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RListOfExpressions;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * next [values]
 */
public interface RNextStatement extends RPsiElement {
  /**
   * @return the loop the next goes on with, null outside of one
   */
  @Nullable
  RLoopStatement getLoop();

  /**
   * @return the values given to next, null for a bare next
   */
  @Nullable
  RListOfExpressions getExpressions();
}
