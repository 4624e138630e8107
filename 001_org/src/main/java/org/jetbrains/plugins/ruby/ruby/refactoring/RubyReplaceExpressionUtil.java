package org.jetbrains.plugins.ruby.ruby.refactoring;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RUnaryExpression;

/**
 * Whether an expression put in place of another keeps its meaning there without parentheses, by
 * Ruby's operator precedence.
 */
public class RubyReplaceExpressionUtil {
  private static final int MODIFIER = 0;
  private static final int KEYWORD_BOOLEAN = 1;
  private static final int NOT = 2;
  private static final int ASSIGNMENT = 3;
  private static final int TERNARY = 4;
  private static final int PRIMARY = 20;

  /**
   * Binary and unary operators by their text, from the weakest binding to the strongest.
   */
  private static final Map<String, Integer> OPERATOR_PRIORITIES = new HashMap<String, Integer>();

  static {
    put(KEYWORD_BOOLEAN, "or", "and");
    put(NOT, "not");
    put(5, "..", "...");
    put(6, "||");
    put(7, "&&");
    put(9, "<=>", "==", "===", "!=", "=~", "!~");
    put(10, "<", "<=", ">", ">=");
    put(11, "|", "^");
    put(12, "&");
    put(13, "<<", ">>");
    put(14, "+", "-");
    put(15, "*", "/", "%");
    put(16, "-@", "+@");
    put(17, "**");
    put(18, "!", "~");
  }

  private RubyReplaceExpressionUtil() {
  }

  private static void put(final int priority, final String... operators) {
    for (String operator : operators) {
      OPERATOR_PRIORITIES.put(operator, priority);
    }
  }

  /**
   * @return true if newExpr, put where oldExpr stands, would bind to its neighbours otherwise than
   * oldExpr does, so it needs parentheses
   */
  public static boolean isNeedParenthesis(@NotNull final RPsiElement oldExpr, @NotNull final RPsiElement newExpr) {
    final PsiElement parent = oldExpr.getParent();
    final int priority = getPriority(newExpr);
    if (parent instanceof RAssignmentExpression || parent instanceof RSelfAssignmentExpression) {
      return priority < ASSIGNMENT;
    }
    if (parent instanceof RTernaryExpression) {
      return priority <= TERNARY;
    }
    if (parent instanceof RBinaryExpression) {
      final int parentPriority = getPriority((RPsiElement)parent);
      // Operators of one priority group from the left, save ** which groups from the right, so an equal one on the other side needs them.
      final boolean fromRight = parentPriority == OPERATOR_PRIORITIES.get("**");
      return priority < parentPriority || (priority == parentPriority && (fromRight ? ((RBinaryExpression)parent).getLeftOperand() : ((RBinaryExpression)parent).getRightOperand()) == oldExpr);
    }
    if (parent instanceof RUnaryExpression) {
      return priority < getPriority((RPsiElement)parent);
    }
    return false;
  }

  private static int getPriority(@NotNull final RPsiElement expression) {
    if (expression instanceof RModifierStatement) return MODIFIER;
    if (expression instanceof RAssignmentExpression || expression instanceof RSelfAssignmentExpression) return ASSIGNMENT;
    if (expression instanceof RTernaryExpression) return TERNARY;
    IElementType operation = null;
    if (expression instanceof RBinaryExpression) operation = ((RBinaryExpression)expression).getOperationType();
    if (expression instanceof RUnaryExpression) operation = ((RUnaryExpression)expression).getOperationType();
    if (operation != null) {
      final Integer priority = OPERATOR_PRIORITIES.get(operation.toString());
      if (priority != null) return priority;
    }
    return PRIMARY;
  }
}
