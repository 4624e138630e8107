package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Reports local variables and parameters whose values are never read, with fixes to drop or rename them
 * (see {@link RubyUnusedLocalVariableVisitor}).
 */
public class RubyUnusedLocalVariableInspection extends RubyInspection {
  private static final String shortName = "RubyUnusedLocalVariableInspection";

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.unused.locals.name");
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    final PsiFile file = holder.getFile();
    return buildVisitor(holder, isOnTheFly, new LocalInspectionToolSession(file, 0, file.getTextLength()));
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly,
                                        @NotNull final LocalInspectionToolSession session) {
    // The visitor reports scopes too complex to analyse once per session, in this set.
    ScopeUtil.createFailedDfaScopesSet(session);
    return new RubyUnusedLocalVariableVisitor(holder, session);
  }
}
