/*
 * Offers, when the caret is inside a Ruby ternary expression with both branches, to rewrite it as
 * an if/then/else/end expression. isAvailable and invoke both find the nearest enclosing ternary
 * from the caret offset. invoke then rebuilds the text from the condition and branch texts, parses
 * it through RubyElementFactory and puts the result into the tree in place of the ternary. The
 * replacement runs inside a write action, as startInWriteAction requests.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class TernaryOperatorToIfIntention implements IntentionAction {
  private static final Logger logger = Logger.getInstance(TernaryOperatorToIfIntention.class);

  @NotNull
  public String getText() {
    return RBundle.message("ruby.intentions.ternary.to.if");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("ruby.intentions.ternary.to.if");
  }

  /**
   * Requires the shared Ruby availability check and an enclosing ternary whose true and false
   * branches both parsed; the condition is checked only later, in invoke.
   */
  public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
    if (!RubyIntentionUtil.isAvailable(file)) return false;
    PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RTernaryExpression expr = PsiTreeUtil.getParentOfType(element, RTernaryExpression.class);
    if (expr == null) return false;
    return expr.getFalseCommand() != null && expr.getTrueCommand() != null;
  }

  public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
    final PsiElement element = file.findElementAt(editor.getCaretModel().getOffset());
    final RTernaryExpression expr = PsiTreeUtil.getParentOfType(element, RTernaryExpression.class);
    if (expr == null) {
      return;
    }
    final RCondition condition = expr.getCondition();
    final RPsiElement thenPart = expr.getTrueCommand();
    final RPsiElement elsePart = expr.getFalseCommand();
    // If any part is missing, the file is left untouched rather than given a partial if.
    if (condition == null || thenPart == null || elsePart == null) {
      return;
    }

    final String condText = condition.getText();
    final String thenText = thenPart.getText();
    final String elseText = elsePart.getText();
    // Splits across lines when the three texts plus 6 reach the editor's right margin; with
    // lengths 10, 20 and 30 against a margin of 120 the total is 66, so a one-line "if c then x
    // else y end" is built.
    final boolean multilineIf = condText.length() + thenText.length() + elseText.length() + 6 >= editor.getSettings().getRightMargin(project);
    final RCall parentCall = PsiTreeUtil.getParentOfType(expr, RCall.class);
    // Inside a call, unless the ternary already sits in a grouping expression, the if is wrapped
    // in parentheses so it parses as a single argument expression, e.g. "(if a then b else c
    // end)".
    boolean containedInCall = parentCall != null && !(expr.getParent() instanceof RGroupedExpression);
    StringBuilder newIfBuilder = new StringBuilder();
    newIfBuilder.append(containedInCall ? "(if " : "if ")
        .append(condText)
        .append(multilineIf ? " then\n" : " then ")
        .append(thenText)
        .append(multilineIf ? " else\n" : " else ")
        .append(elseText)
        .append(multilineIf ? "\n end" : " end");
    if (containedInCall) newIfBuilder.append(")");

    final String text = newIfBuilder.toString();
    RExpression newStatement = RubyElementFactory.createExpressionFromText(file, text);
    // The parsed text should be an if, or a grouped expression when parentheses were added;
    // otherwise an error is logged, but the replacement still goes ahead.
    if (!(newStatement instanceof RIfStatement || newStatement instanceof RGroupedExpression)) {
      logger.error("expected ternary expression, text: " + text);
    }
    expr.replace(newStatement);
  }

  public boolean startInWriteAction() {
    return true;
  }

}
