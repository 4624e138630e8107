package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * retry
 */
public interface RRetryStatement extends RPsiElement {
  /**
   * @return what the retry starts again: the rescued statement or the loop
   */
  @Nullable
  RPsiElement getRetryContext();
}
