/*
 * Wraps the selection in a BEGIN block. The block closes with a brace rather than end, and the
 * whole inserted block is selected afterwards.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyBEGINSurrounder extends RubySurrounderBase {
  public TextRange getTextRange(@NotNull RPsiElement element) {
    return element.getTextRange();
  }

  /**
   * The code runs before the rest of the program, as BEGIN { ... } does.
   */
  public String getSurroundPrefix() {
    return "BEGIN {\n";
  }

  /**
   * Overrides the base class's end suffix, since BEGIN blocks close with a brace.
   */
  public String getSurroundSuffix() {
    return "\n}";
  }

  public String getTemplateDescription() {
    return "BEGIN {...}";
  }
}
