package org.jetbrains.plugins.ruby.ruby;

import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;

/**
 * Looks through parentheses: "((a + b))" stands for "a + b".
 */
public class RubyParenthesesExpressionUtil {
  private RubyParenthesesExpressionUtil() {
  }

  /**
   * The expression inside any number of parentheses around the element, or the element itself when it is not
   * parenthesized. Parentheses holding several statements, or none, are returned as they are.
   */
  @Nullable
  public static PsiElement getExpression(@Nullable PsiElement element) {
    while (element instanceof RGroupedExpression) {
      PsiElement inner = ((RGroupedExpression)element).getExpression();
      if (inner instanceof RCompoundStatement) {
        final List<RPsiElement> statements = ((RCompoundStatement)inner).getStatements();
        inner = statements.size() == 1 ? statements.get(0) : null;
      }
      if (inner == null) {
        return element;
      }
      element = inner;
    }
    return element;
  }
}
