/*
 * Registers the check for a space before the argument parentheses of calls and yields; the display
 * name comes from a bundle key, the short name from SHORT_NAME, and buildVisitor gives each holder
 * its own RubyParenthesesVisitor.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.beforeArguments;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Reports calls and yields with a space before their argument parentheses, through {@link RubyParenthesesVisitor}.
 */
public class RubyParenthesesInspection extends RubyInspection {

  public static final String SHORT_NAME = "RubyParenthesesInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.parentheses.name");
  }

  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    // isOnTheFly is not consulted; the visitor only needs the holder to report into.
    return new RubyParenthesesVisitor(holder);
  }
}
