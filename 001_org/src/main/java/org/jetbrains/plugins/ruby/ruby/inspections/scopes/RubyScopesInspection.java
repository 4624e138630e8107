package org.jetbrains.plugins.ruby.ruby.inspections.scopes;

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
 * Reports local variables that may be read before they are assigned, parameters shadowing outer variables and
 * redundant block-local variables (see {@link RubyScopesVisitor}).
 */
public class RubyScopesInspection extends RubyInspection {
  private static final String shortName = "RubyScopesInspection";

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.scopes.name");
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
    return new RubyScopesVisitor(holder, session);
  }
}
