/*
 * Reports each complete Ruby `for` loop as a weak warning and offers `RubyForLoopFix` to turn it
 * into an `each` call. The visitor puts the problem on the loop variable, because the fix locates
 * the loop as that element's parent.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.fortoforeach;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;

public class RubyForLoopInspection extends RubyInspection {
  @NonNls private static final String SHORT_NAME = "RubyForLoopInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.forloop.name");
  }

  @NotNull
  public String getShortName() {
    return SHORT_NAME;
  }

  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new RubyForStatementVisitor(holder);
  }

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WEAK_WARNING;
  }

  private static class RubyForStatementVisitor extends RubyInspectionVisitor {
    public RubyForStatementVisitor(@NotNull ProblemsHolder holder) {
      super(holder);
    }

    public void visitRForStatement(RForStatement forStatement) {
      // A loop without `end` would leave the fix no body boundary, so it is not reported.
      if (forStatement.getEndToken() == null) return;
      // The fix reads the expression's offset and text, so loops without one are skipped.
      if (forStatement.getExpression() == null) return;
      // The problem is anchored on the variable rather than the statement, and
      // `RubyForLoopFix.doFix` depends on that placement.
      reportLoopVariable(forStatement.getVariable());
    }

    private void reportLoopVariable(PsiElement variable) {
      registerProblem(
        variable,
        RBundle.message("inspection.forloop.name"),
        new RubyForLoopFix()
      );
    }

  }


}
