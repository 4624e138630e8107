/*
 * Wraps the selection in begin and the base class's default end suffix, then selects the whole
 * inserted block.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyBeginEndSurrounder extends RubySurrounderBase {
  /**
   * The whole construct is selected, since there is no placeholder to edit.
   */
  public TextRange getTextRange(@NotNull RPsiElement element) {
    return element.getTextRange();
  }

  public String getSurroundPrefix() {
    return "begin\n";
  }

  public String getTemplateDescription() {
    return "begin ... end";
  }
}
