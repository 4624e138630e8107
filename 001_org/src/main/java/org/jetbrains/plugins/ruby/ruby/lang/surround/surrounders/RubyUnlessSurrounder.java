/*
 * Offers an "unless" wrapper whose text range points at the condition of the resulting unless
 * statement.
 */
package org.jetbrains.plugins.ruby.ruby.lang.surround.surrounders;

import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;

public class RubyUnlessSurrounder extends RubySurrounderBase {
  public TextRange getTextRange(@NotNull RPsiElement element) {
    // Only unless statements are expected here. With assertions off, any other type fails at the
    // cast below.
    assert element instanceof RUnlessStatement;
    final RCondition cond = ((RUnlessStatement)element).getCondition();
    // The range is null when the statement has no parsed condition.
    return cond != null ? cond.getTextRange() : null;
  }

  public String getSurroundPrefix() {
    // The prefix ends with a newline so the wrapped code starts on the next line.
    return "unless condition\n";
  }

  public String getTemplateDescription() {
    return "unless ... end";
  }
}
