/*
 * Wraps the selection in a Ruby END block, which runs at program exit.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyENDSurrounder extends RubySurrounderBase {
  /**
   * The range is the full element.
   */
  public TextRange getTextRange(@NotNull RPsiElement element) {
    return element.getTextRange();
  }

  public String getSurroundPrefix() {
    // The newline here and the leading newline in the suffix put the wrapped code on its own
    // lines.
    return "END {\n";
  }

  public String getSurroundSuffix() {
    return "\n}";
  }

  public String getTemplateDescription() {
    return "END {...}";
  }
}
