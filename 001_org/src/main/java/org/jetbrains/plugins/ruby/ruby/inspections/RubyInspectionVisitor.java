package org.jetbrains.plugins.ruby.ruby.inspections;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Visitor of a Ruby inspection: it reports what it finds to the problems holder of the run.
 */
public class RubyInspectionVisitor extends RubyElementVisitor {
  private ProblemsHolder myHolder;

  /**
   * For visitors that are handed their holder later, by the inspection that builds them.
   */
  public RubyInspectionVisitor() {
  }

  public RubyInspectionVisitor(@NotNull final ProblemsHolder holder) {
    myHolder = holder;
  }

  public void setProblemsHolder(@NotNull final ProblemsHolder holder) {
    myHolder = holder;
  }

  public ProblemsHolder getProblemsHolder() {
    return myHolder;
  }

  public void registerProblem(@NotNull final PsiElement element, @NotNull final String description, final LocalQuickFix... fixes) {
    myHolder.registerProblem(element, description, fixes);
  }

  public void registerProblem(@NotNull final PsiElement element, @NotNull final String description,
                              @NotNull final ProblemHighlightType highlightType, final LocalQuickFix... fixes) {
    myHolder.registerProblem(element, description, highlightType, fixes);
  }
}
