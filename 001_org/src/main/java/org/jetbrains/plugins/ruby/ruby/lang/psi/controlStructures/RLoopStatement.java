package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * A loop: while, until, for; next, redo and break refer to the innermost one.
 */
public interface RLoopStatement extends RPsiElement {
  /**
   * @return the part run on each turn
   */
  RPsiElement getLoopBody();
}
