/*
 * Wraps the selection in parentheses, covering the whole element's range.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyBraceSurrounder extends RubySurrounderBase {
  public String getTemplateDescription() {
    return "(...)";
  }

  /**
   * The range is the full element, not just a part of it.
   */
  public TextRange getTextRange(@NotNull RPsiElement element) {
    return element.getTextRange();
  }

  public String getSurroundPrefix() {
    // With the suffix below, "a + b" becomes "(a + b)".
    return "(";
  }

  public String getSurroundSuffix() {
    return ")";
  }
}
