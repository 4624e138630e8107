/*
 * Rewrites the held conditional statement by its text. It checks that the condition is a single
 * negation and finds the keyword. It builds new text with the keyword swapped through
 * OPPOSITE_KEYWORDS and the negation replaced by its operand. The new text is parsed into an
 * element that replaces the statement, and any failed check leaves the code unchanged.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.controlflowconversion;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;

/**
 * Turns a statement whose condition is a single negation into the statement of the opposite
 * keyword without it: "if !a" becomes "unless a", "until !a" becomes "while a", and so for the
 * modifier forms.
 */
public class RubyControlFlowStatementFix extends RubyFix {
  /**
   * Each keyword maps to its opposite and back, so the map both recognises a keyword and gives its
   * swap.
   */
  private static final Map<String, String> OPPOSITE_KEYWORDS = new HashMap<String, String>();

  static {
    OPPOSITE_KEYWORDS.put("if", "unless");
    OPPOSITE_KEYWORDS.put("unless", "if");
    OPPOSITE_KEYWORDS.put("while", "until");
    OPPOSITE_KEYWORDS.put("until", "while");
  }

  private final RPsiElement myStatement;

  public RubyControlFlowStatementFix(@NotNull final RPsiElement statement) {
    myStatement = statement;
  }

  @NotNull
  public String getName() {
    return RBundle.message("inspection.controlflowconversion.fix");
  }

  @Override
  protected void doFix(final Project project, final ProblemDescriptor descriptor) throws IncorrectOperationException {
    // The statement was stored when the fix was built and may no longer be in the tree, so it is
    // checked first.
    if (!myStatement.isValid() || !(myStatement instanceof RConditionalStatement)) return;
    final RCondition condition = ((RConditionalStatement)myStatement).getCondition();
    if (condition == null) return;
    final PsiElement[] children = condition.getChildren();
    if (children.length != 1 || !(children[0] instanceof RBoolNegExpression)) return;
    final RPsiElement operand = ((RBoolNegExpression)children[0]).getElement();
    if (operand == null) return;

    // The keyword is the last one before the condition: the first child of a block statement,
    // the one after the body of a modifier statement.
    PsiElement keyword = null;
    for (PsiElement child = myStatement.getFirstChild(); child != null && child.getTextOffset() < condition.getTextOffset();
         child = child.getNextSibling()) {
      // A leaf whose text is one of the four keywords; the loop keeps the last such leaf before
      // the condition starts.
      if (child.getFirstChild() == null && OPPOSITE_KEYWORDS.containsKey(child.getText())) {
        keyword = child;
      }
    }
    if (keyword == null) return;

    final int start = myStatement.getTextRange().getStartOffset();
    // Offsets are made relative to the statement so they index into its text: with the statement
    // at 100, a keyword at 100..102 becomes 0..2.
    final TextRange keywordRange = keyword.getTextRange().shiftRight(-start);
    final TextRange negationRange = children[0].getTextRange().shiftRight(-start);
    final String text = myStatement.getText();
    // For "if !a" the pieces are "", "unless", " ", "a" and "", giving "unless a"; the text
    // between keyword and negation, and after the negation, is kept.
    final String newText = text.substring(0, keywordRange.getStartOffset()) + OPPOSITE_KEYWORDS.get(keyword.getText())
                           + text.substring(keywordRange.getEndOffset(), negationRange.getStartOffset()) + operand.getText()
                           + text.substring(negationRange.getEndOffset());
    final RPsiElement replacement = RubyElementFactory.createElementFromText(myStatement, newText);
    if (replacement != null) {
      myStatement.replace(replacement);
    }
  }
}
