package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * A statement that depends on a condition.
 */
public interface RConditionalStatement extends RPsiElement {
  @Nullable
  RCondition getCondition();
}
