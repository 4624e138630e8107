/*
 * Flags boolean expressions that can be simplified and attaches RubySimplifyBooleanQuickFix to
 * each one. visitElement acts only on the outermost of nested matching, binary or negation
 * expressions and does not descend into it; every other element goes on to the base visitor.
 * Comparisons with the true or false keyword (except ===), a right-hand boolean expression that
 * repeats the left operand, and negated negations count as simplifiable. Files ending in _spec.rb
 * or _steps.rb and the "!!x" form are left alone.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.simplify;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.RubyFileType;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBinaryExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RDotReference;

public class RubyBinaryExpressionVisitor extends RubyInspectionVisitor {

  public RubyBinaryExpressionVisitor(@NotNull final ProblemsHolder holder) {
    super(holder);
  }

  /*
   * tries find simplification problems for boolean expressions
   */
  @Override
  public void visitElement(PsiElement element) {
    final PsiElement parent = element.getParent();

    final PsiFile file = element.getContainingFile();
    // Ruby spec and step files are skipped for the whole tree, because every element checks its
    // file here.
    if (isRubyTestFile(file)) {
      return;
    }

    if (!element.isValid()) return;
    //we start from most top element
    if (isBoolExpression(element) && !(parent != null && isBoolExpression(parent))) {
      if (isPrimitiveBoolOperation(element)) {
        if (!isDoubleNegation(element)) {
          registerSimplifyProblem(element);
        }
      }
      // Returning without calling super leaves the inner parts of a boolean expression unvisited,
      // which avoids duplicate reports.
      return;
    }

    super.visitElement(element);
  }

  private static boolean isDoubleNegation(PsiElement element) {
    final String text = element.getText();
    // "!!x" counts as a double negation, while "!!!x" does not and can still be reported.
    return text.startsWith("!!") && !text.startsWith("!!!");
  }

  private static boolean isRubyTestFile(final PsiFile file) {
    final FileType type = file.getFileType();
    if (!(type instanceof RubyFileType)) {
      return false;
    }
    // String.matches requires the whole name to match, so "user_spec.rb" qualifies but
    // "user_spec.rb.bak" does not.
    return file.getName().matches(".*_spec\\.rb") || file.getName().matches(".*_steps\\.rb");
  }

  private static boolean isBoolExpression(PsiElement element) {
    return element instanceof RBoolMatchingExpression || element instanceof RBoolBinExpression || element instanceof RBoolNegExpression;
  }

  private void registerSimplifyProblem(PsiElement element) {
    registerProblem(element, RBundle.message("inspection.simplify.name"), new RubySimplifyBooleanQuickFix(element));
  }

  protected static boolean isPrimitiveBoolOperation(PsiElement element) {
    if (element instanceof RBoolBinExpression || element instanceof RBoolMatchingExpression) {
      RBinaryExpression binaryExpression = (RBinaryExpression)element;
      RPsiElement leftOperand = binaryExpression.getLeftOperand();
      RPsiElement rightOperand = binaryExpression.getRightOperand();
      if (rightOperand == null) return false;

      if (leftOperand instanceof RDotReference) {
        RPsiElement value = ((RDotReference)leftOperand).getValue();
        if (value != null) {
          // An rspec expectation whose left side is a call on "should" is never reported.
          if ("should".equals(value.getName())) return false; //For rspec only
        }
      }

      // Both operand orders are tried, so a literal or a repeated operand is found on either side.
      if ((isSimplifiableOperands(leftOperand, rightOperand, binaryExpression.getOperationType()) ||
           isSimplifiableOperands(rightOperand, leftOperand, binaryExpression.getOperationType()))) {
        return true;
      }
    } else if (element instanceof RBoolNegExpression) {
      if (element.getLastChild() instanceof RBoolNegExpression) {
        return true;
      }
    }

    return false;
  }

  private static boolean isSimplifiableOperands(RPsiElement leftOperand, RPsiElement rightOperand, IElementType element) {
    // The operands' source text is compared with the string form of the true keyword token type.
    if (RubyTokenTypes.kTRUE.toString().equals(leftOperand.getText()) ||
        RubyTokenTypes.kTRUE.toString().equals(rightOperand.getText())) {
      // Case equality (===) with a literal is not treated as simplifiable.
      return !(RubyTokenTypes.tEQQ.equals(element));
    }

    if (RubyTokenTypes.kFALSE.toString().equals(leftOperand.getText()) ||
        RubyTokenTypes.kFALSE.toString().equals(rightOperand.getText())) {
      return !(RubyTokenTypes.tEQQ.equals(element));
    }

    if (rightOperand instanceof RBoolBinExpression) {
      // Example: in "a || (a && b)" the first child of the right side has the text "a", so the
      // method returns true. The loop returns at the first negated child, so in "a || (!c && a)"
      // it compares "a" with "c" and returns false.
      for (PsiElement operand : rightOperand.getChildren()) {
        if (leftOperand.getText().equals(operand.getText())) {
          return true;
        } else if (operand instanceof RBoolNegExpression && operand.getLastChild() != null) {
          return leftOperand.getText().equals(operand.getLastChild().getText());
        }
      }
    }

    return false;
  }
}
