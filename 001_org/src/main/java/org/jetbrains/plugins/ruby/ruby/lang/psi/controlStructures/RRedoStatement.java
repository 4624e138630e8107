package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * redo
 */
public interface RRedoStatement extends RPsiElement {
  /**
   * @return the loop whose turn is run again, null outside of one
   */
  @Nullable
  RLoopStatement getLoop();
}
