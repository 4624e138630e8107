package org.jetbrains.plugins.ruby.ruby.inspections.simplify;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;

/**
 * Replaces a boolean expression that RubyBinaryExpressionVisitor reports by its simpler form: "x &&
 * true" by "x", "x == false" by "!x", "!!!x" by "!x", "a || a && b" by "a".
 */
public class RubySimplifyBooleanQuickFix extends RubyFix {
  private final PsiElement myElement;

  public RubySimplifyBooleanQuickFix(@NotNull final PsiElement element) {
    myElement = element;
  }

  @NotNull
  public String getName() {
    return RBundle.message("inspection.simplify.fix");
  }

  @Override
  protected void doFix(final Project project, final ProblemDescriptor descriptor) throws IncorrectOperationException {
    if (!myElement.isValid()) return;
    final String text = simplify(myElement);
    if (text == null) return;
    final RPsiElement replacement = RubyElementFactory.createElementFromText(myElement, text);
    if (replacement != null) {
      myElement.replace(replacement);
    }
  }

  /**
   * @return the text of the simpler form, or null when none is known
   */
  @Nullable
  static String simplify(@NotNull final PsiElement element) {
    if (element instanceof RBoolNegExpression) {
      // "!!!x" is "!x"; an even number of negations keeps two, the conversion to true or false.
      int count = 0;
      PsiElement operand = element;
      while (operand instanceof RBoolNegExpression) {
        count++;
        operand = ((RBoolNegExpression)operand).getElement();
      }
      return operand == null ? null : (count % 2 == 1 ? "!" : "!!") + operand.getText();
    }
    if (!(element instanceof RBinaryExpression)) return null;
    final RBinaryExpression expression = (RBinaryExpression)element;
    final RPsiElement left = expression.getLeftOperand();
    final RPsiElement right = expression.getRightOperand();
    if (left == null || right == null) return null;
    final IElementType operation = expression.getOperationType();

    final Boolean leftValue = literalValue(left);
    final Boolean rightValue = literalValue(right);
    if (leftValue != null || rightValue != null) {
      final boolean value = leftValue != null ? leftValue : rightValue;
      final String other = leftValue != null ? right.getText() : left.getText();
      if (isAnd(operation)) return value ? other : "false";
      if (isOr(operation)) return value ? "true" : other;
      if (operation == RubyTokenTypes.tEQ) return value ? other : negate(other);
      if (operation == RubyTokenTypes.tNEQ) return value ? negate(other) : other;
      return null;
    }

    if (right instanceof RBoolBinExpression && (isAnd(operation) || isOr(operation))) {
      final RBinaryExpression inner = (RBinaryExpression)right;
      final RPsiElement innerLeft = inner.getLeftOperand();
      final RPsiElement innerRight = inner.getRightOperand();
      if (innerLeft == null || innerRight == null) return null;
      final boolean sameOperation = isAnd(operation) == isAnd(inner.getOperationType());
      final String leftText = left.getText();
      if (leftText.equals(innerLeft.getText()) || leftText.equals(innerRight.getText())) {
        // a && (a && b) is a && b; a && (a || b) and a || (a && b) are a.
        return sameOperation ? right.getText() : leftText;
      }
      final RPsiElement other = isNegationOf(innerLeft, leftText) ? innerRight : isNegationOf(innerRight, leftText) ? innerLeft : null;
      if (other != null) {
        // a && (!a && b) is false, a || (!a || b) is true; a && (!a || b) is a && b.
        if (sameOperation) return isAnd(operation) ? "false" : "true";
        return leftText + (isAnd(operation) ? " && " : " || ") + other.getText();
      }
    }
    return null;
  }

  private static boolean isAnd(final IElementType operation) {
    return operation == RubyTokenTypes.tAND || operation == RubyTokenTypes.kAND;
  }

  private static boolean isOr(final IElementType operation) {
    return operation == RubyTokenTypes.tOR || operation == RubyTokenTypes.kOR;
  }

  private static boolean isNegationOf(final PsiElement element, final String text) {
    return element instanceof RBoolNegExpression && ((RBoolNegExpression)element).getElement() != null
           && text.equals(((RBoolNegExpression)element).getElement().getText());
  }

  @Nullable
  private static Boolean literalValue(final PsiElement element) {
    final String text = element.getText();
    if (RubyTokenTypes.kTRUE.toString().equals(text)) return Boolean.TRUE;
    if (RubyTokenTypes.kFALSE.toString().equals(text)) return Boolean.FALSE;
    return null;
  }

  private static String negate(final String text) {
    // An operand with spaces, such as "a + b", is put in parentheses before "!" is put before it.
    return text.indexOf(' ') >= 0 ? "!(" + text + ")" : "!" + text;
  }
}
