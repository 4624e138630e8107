package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;

/**
 * An inspection whose visitor reports through the register*Error methods of RubyInspectionVisitor:
 * the message comes from buildErrorString with the found name, the fix from buildFix.
 */
public abstract class RubyBaseInspection extends RubyInspection {
  /**
   * @return a new visitor for one run; it is handed its problems holder and this inspection
   */
  public abstract RubyInspectionVisitor buildVisitor();

  /**
   * @param args what the visitor found, the name first
   * @return the problem's message; "#ref" stands for the highlighted text
   */
  @NotNull
  protected abstract String buildErrorString(Object... args);

  /**
   * @return the fix for a problem at the place, or null for none
   */
  @Nullable
  protected RubyFix buildFix(PsiElement place) {
    return null;
  }

  /**
   * @return true if the fix is offered only while editing, not in a batch run
   */
  protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
    return false;
  }

  @Override
  public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly) {
    final RubyInspectionVisitor visitor = buildVisitor();
    visitor.setProblemsHolder(holder);
    visitor.setInspection(this, isOnTheFly);
    return visitor;
  }

  void registerError(@NotNull final RubyInspectionVisitor visitor, final boolean onTheFly,
                     @NotNull final PsiElement place, final Object... args) {
    final RubyFix fix = onTheFly || !buildQuickFixesOnlyForOnTheFlyErrors() ? buildFix(place) : null;
    if (fix == null) {
      visitor.registerProblem(place, buildErrorString(args));
    }
    else {
      visitor.registerProblem(place, buildErrorString(args), fix);
    }
  }
}
