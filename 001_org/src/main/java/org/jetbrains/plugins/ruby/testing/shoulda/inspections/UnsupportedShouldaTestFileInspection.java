package org.jetbrains.plugins.ruby.testing.shoulda.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Reports Test::Unit test cases of Shoulda modules in files Shoulda doesn't take as test files
 * (see UnsupportedShouldaTestFileVisitor).
 */
public class UnsupportedShouldaTestFileInspection extends RubyInspection {
  @NotNull
  @Nls
  @Override
  public String getDisplayName() {
    return RBundle.message("inspection.shoulda.reassignment.name");
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new UnsupportedShouldaTestFileVisitor(holder);
  }
}
