/*
 * Registers the check for empty parentheses after a method call: the display name is read from the
 * message bundle, the short name is the SHORT_NAME constant, and each buildVisitor call creates a
 * new RubyParenthesesAfterMethodCallVisitor.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.afterMethodCall;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Reports empty parentheses after a method call, through {@link RubyParenthesesAfterMethodCallVisitor}.
 */
public class RubyParenthesesAfterMethodCallInspection extends RubyInspection {

  /**
   * getShortName returns this constant, so the id the inspection exposes and this public field
   * never differ.
   */
  public static final String SHORT_NAME = "RubyParenthesesAfterMethodCallInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.parentheses.after.method.call");
  }

  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new RubyParenthesesAfterMethodCallVisitor(holder);
  }
}
