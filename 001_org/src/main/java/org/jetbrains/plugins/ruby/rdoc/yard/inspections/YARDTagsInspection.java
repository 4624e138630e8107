/*
 * Registers a Ruby inspection under a fixed short name, with a display name read from the
 * plug-in's message bundle. Each call to buildVisitor hands the problems holder to a new
 * YARDVisitor, which reports what it finds.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Checks the YARD @param tags of methods against their parameters.
 */
public class YARDTagsInspection extends RubyInspection {
  @NonNls private static final String SHORT_NAME = "YARDTagsInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.yard.name");
  }

  @Override
  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // isOnTheFly is ignored, so editor highlighting and batch runs get the same visitor.
    return new YARDVisitor(holder);
  }
}
