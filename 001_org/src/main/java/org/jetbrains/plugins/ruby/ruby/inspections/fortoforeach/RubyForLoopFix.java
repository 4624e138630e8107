/*
 * Rewrites a Ruby `for` loop as an `each` block call over the same collection. `doFix` expects the
 * flagged element to be a direct child of the `for` statement, and it takes that parent.
 * `buildEachCall` then cuts the loop body out of the statement's own source text and wraps it as
 * `expr.each { |var| body}`. The statement is replaced by an element parsed from that text.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.fortoforeach;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RForStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RRangeExpression;

public class RubyForLoopFix extends RubyFix {
  protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
    PsiElement element = descriptor.getPsiElement();
    // The flagged element is the loop variable, so its parent is the `for` statement itself.
    RForStatement element1 = (RForStatement)element.getParent();
    element1.replace(RubyElementFactory.createElementFromText(element, buildEachCall(element1)));
  }

  private static String buildEachCall(final RForStatement forStatement) {
    @NonNls String result = "";
    final String variable = forStatement.getVariable().getText();
    final RPsiElement expression = forStatement.getExpression();
    @NonNls String expressionText;
    if (expression instanceof RRangeExpression) {
      // Parenthesising a range makes `.each` apply to the whole range rather than to its upper
      // bound, so `1..3` becomes `(1..3).each`.
      expressionText = "(" + expression.getText() + ")";
    } else {
      expressionText = expression.getText();
    }
    // Both offsets are made relative to the statement's start. For `for i in a do\n x\nend`, the
    // expression `a` sits at 9 with length 1, so the body starts at 10.
    final int loopBodyEnd = expression.getTextOffset() + expression.getTextLength() - forStatement.getTextOffset();
    final ASTNode endToken = forStatement.getEndToken();
    // In the same example the `end` token starts at 17, so the body substring is ` do\n x\n`.
    // Statements without an `end` token are never flagged by the inspection.
    final int loopEnd = endToken != null ? endToken.getStartOffset() - forStatement.getTextOffset() : 0;
    @NonNls String bodyText = forStatement.getText().substring(loopBodyEnd, loopEnd);
    // The regex runs only when the body opens with exactly ` do\n`. In the example the body
    // becomes `\n x\n`, giving `a.each { |i|\n x\n}`. Any other opening text is kept as it stands.
    if (bodyText.startsWith(" do\n")) {
      bodyText = bodyText.replaceFirst("\\s+do\\n", "\n");
    }
    result += expressionText + ".each { |" + variable + "|" + bodyText +  "}";
    return result;
  }

  @NotNull
  public String getName() {
    return RBundle.message("inspection.fortoforeach.quickfix.message");
  }


}
