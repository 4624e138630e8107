/*
 * Registers the boolean-simplification check; buildVisitor gives each holder a new
 * RubyBinaryExpressionVisitor, with the display name read from the bundle and a private short
 * name.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.simplify;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Boolean expressions that can be written simpler, found by RubyBinaryExpressionVisitor.
 */
public class RubySimplifyBooleanInspection extends RubyInspection {
  /**
   * Private, unlike the SHORT_NAME fields of the other inspections here, so getShortName is the
   * only way to read this id.
   */
  @NonNls
  private static final String shortName = "RubySimplifyBooleanInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.simplify.name");
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyBinaryExpressionVisitor(holder);
  }
}
