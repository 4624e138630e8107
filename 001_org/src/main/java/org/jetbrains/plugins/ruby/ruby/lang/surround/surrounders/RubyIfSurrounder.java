/*
 * Wraps the selection in an if block with a placeholder condition and the base class's end suffix.
 * It then selects that placeholder so the user can type the real condition.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;

public class RubyIfSurrounder extends RubySurrounderBase {
  public TextRange getTextRange(@NotNull RPsiElement element) {
    // The wrapped result parses as an if statement whose condition is the "condition" placeholder.
    assert element instanceof RIfStatement;
    final RCondition cond = ((RIfStatement)element).getCondition();
    // Returns null, so nothing is selected, when the parsed statement has no condition.
    return cond != null ? cond.getTextRange() : null;
  }

  public String getSurroundPrefix() {
    return "if condition\n";
  }

  public String getTemplateDescription() {
    return "if ... end";
  }
}
