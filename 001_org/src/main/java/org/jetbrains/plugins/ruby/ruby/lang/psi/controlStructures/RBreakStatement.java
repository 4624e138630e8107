package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import java.util.List;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * break [values]
 */
public interface RBreakStatement extends RPsiElement {
  /**
   * @return the values given to break, empty for a bare break
   */
  @NotNull
  List<RPsiElement> getParams();

  /**
   * @return the loop (or case) the break leaves, null outside of one
   */
  @Nullable
  RLoopStatement getLoop();
}
