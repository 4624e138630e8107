package org.jetbrains.plugins.ruby.ruby.codeInsight.completion;

import com.intellij.openapi.util.Key;

/**
 * Shared by the completion of Ruby references.
 */
public class ReferenceCompletionUtil {
  private ReferenceCompletionUtil() {
  }

  /**
   * Set on a reference (and its original) while its completion variants are collected; control and
   * data flow leave such an element out, as it is being typed.
   */
  public static final Key<Boolean> REFERENCE_BEING_COMPLETED = Key.create("REFERENCE_BEING_COMPLETED");
}
