/*
 * Registers an inspection whose display name comes from the plugin's message bundle. When the
 * platform runs it, buildVisitor hands a new MinitestGemRefVisitor the holder that the visitor
 * reports its problems into.
 */
package org.jetbrains.plugins.ruby.testing.testunit;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Reports minitest entries of a Gemfile whose test results can't be shown (see MinitestGemRefVisitor).
 */
public class MinitestGemInspection extends RubyInspection {
  @NotNull
  @Nls
  @Override
  public String getDisplayName() {
    return RBundle.message("inspection.minitest.gem.name");
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // The on-the-fly flag is not passed on, so the visitor gets only the holder and reports the
    // same way in the editor and in batch runs.
    return new MinitestGemRefVisitor(holder);
  }
}
