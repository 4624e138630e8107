/*
 * Warns when a method call or yield statement has a tLPAREN_ARG token among its children. Both
 * visit methods route into a single check, which registers a warning with no quick fix on the
 * whole call or yield element.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.beforeArguments;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RYieldStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyParenthesesVisitor extends RubyInspectionVisitor {

  /**
   * Holds the util instance once per visitor, so each visited element does not fetch it again.
   */
  private final RubyPsiUtil psiUtil = RubyPsiUtil.getInstance();

  public RubyParenthesesVisitor(@NotNull ProblemsHolder holder) {
    super(holder);
  }

  private void checkParenthesesBeforeArgs(RPsiElement statement) {
    // Looks for a child of the tLPAREN_ARG token type, and only directly under the call or yield
    // element itself.
    final PsiElement parenthesis = psiUtil.getChildByFilter(statement, RubyTokenTypes.tLPAREN_ARG, 0);
    // a tLPAREN_ARG token means a space stands between the name and the argument parentheses
    if (parenthesis != null) {
      // No fix is passed here, so the warning only highlights the statement.
      registerProblem(statement, RBundle.message("inspection.parentheses.warning"));
    }
  }

  @Override
  public void visitRCall(RCall methodCall) {
    checkParenthesesBeforeArgs(methodCall);
  }

  @Override
  public void visitRYieldStatement(RYieldStatement yieldStatement) {
    checkParenthesesBeforeArgs(yieldStatement);
  }
}
