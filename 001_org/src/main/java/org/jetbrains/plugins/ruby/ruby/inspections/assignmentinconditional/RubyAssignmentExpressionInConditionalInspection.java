/*
 * Flags Ruby assignments that sit inside a condition or a boolean operator, and offers quick fixes
 * that turn them into comparisons or wrap them in parentheses. For each assignment, the visitor
 * climbs the parent chain to the nearest enclosing construct that decides whether the assignment
 * counts as conditional. It then registers a problem with one or two fixes. The public field
 * toggled from the options panel changes both which assignments are reported and which fixes are
 * attached.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.assignmentinconditional;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.IncorrectOperationException;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RubyParenthesesExpressionUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RReturnStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RBeginEndBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolBinExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolMatchingExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RMathBinExpressionImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RubyAssignmentExpressionInConditionalInspection extends RubyInspection {
  private static final String shortName = "RubyAssignmentExpressionInConditionalInspection";
  /**
   * Bound by its name to the checkbox in createOptionsPanel, so renaming it breaks the option;
   * when false, parenthesized assignments are tolerated and the add-parentheses fix is offered.
   */
  public boolean m_assignmentWithParentheses = false;

  @NotNull
  public HighlightDisplayLevel getDefaultLevel() {
    return HighlightDisplayLevel.WARNING;
  }

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.assignment.in.conditional.name");
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel("Highlight assignments with parentheses around", this, "m_assignmentWithParentheses");
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder,
                                        final boolean isOnTheFly) {
    return new RubyAssignmentExpressionInConditionalVisitor(holder);
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  private class RubyAssignmentExpressionInConditionalVisitor extends RubyInspectionVisitor {
    public RubyAssignmentExpressionInConditionalVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRAssignmentExpression(RAssignmentExpression expression) {
      PsiElement curParent = expression.getParent();
      // This is true only for an assignment sitting directly in a grouped expression, or in a
      // compound statement inside one, as in "(x = 1)". Deeper nesting does not count as parenthesized.
      boolean inParentheses = curParent instanceof RGroupedExpression ||
                              curParent instanceof RCompoundStatement && curParent.getParent() instanceof RGroupedExpression;

      // Climbs to the first ancestor that is a begin/end block, a match expression, a boolean
      // binary expression, a negation, a condition or a code block; null means no such ancestor
      // exists.
      while (curParent != null && !(curParent instanceof RBeginEndBlockStatement) &&
             !(curParent instanceof RBoolMatchingExpression) &&
             !(curParent instanceof RBoolBinExpression) &&
             !(curParent instanceof RBoolNegExpression) &&
             !(curParent instanceof RCondition) && !(curParent instanceof RCodeBlock)) {
        curParent = curParent.getParent();
      }
      // A keyword and/or whose right side, after unwrapping parentheses, is arithmetic, a call or
      // a return is treated as control flow rather than a test, as in x = gets or return, so
      // nothing is reported.
      if (curParent instanceof RBoolBinExpression) {
        final IElementType opType = ((RBoolBinExpression)curParent).getOperationType();
        if (opType == RubyTokenTypes.kOR || opType == RubyTokenTypes.kAND) {
          final PsiElement rightOperand =
            RubyParenthesesExpressionUtil.getExpression(((RBoolBinExpression)curParent).getRightOperand());
          if (rightOperand instanceof RMathBinExpressionImpl ||
              rightOperand instanceof RCall ||
              rightOperand instanceof RReturnStatement) {
            return;
          }
        }
      }
      // Only boolean binary, negation and condition ancestors lead to a report; begin/end blocks,
      // code blocks and match expressions all shield the assignment, as does having no such
      // ancestor at all.
      if (curParent != null && !(curParent instanceof RBoolMatchingExpression) &&
          !(curParent instanceof RBeginEndBlockStatement) && !(curParent instanceof RCodeBlock)) {
        // Example: with the option off, if (x = 1) is skipped while if x = 1 is reported with both
        // fixes; with the option on, both are reported and only the comparison fix is offered,
        // since adding parentheses would not clear the warning.
        if (inParentheses && !m_assignmentWithParentheses) {
          return;
        }
        if (!m_assignmentWithParentheses) {
          registerProblem(expression, RBundle.message("inspection.assignment.in.conditional"), new ConditionalFix(), new AddParenthesesFix());
        } else {
          registerProblem(expression, RBundle.message("inspection.assignment.in.conditional"), new ConditionalFix());
        }
      }
    }
  }

  /**
   * Quick fix that swaps the assignment's operator for an operator node taken from a parsed
   * template comparison.
   */
  private static class ConditionalFix extends RubyFix {
    public ConditionalFix() {
    }

    @NotNull
    public String getName() {
      return RBundle.message("inspection.assignment.in.conditional.msg");
    }

    @Override
    protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
      RAssignmentExpression assignment = (RAssignmentExpression)descriptor.getPsiElement();
      final PsiElement operator = assignment.getOperation();
      if (operator == null) {
        return;
      }
      // The template a == 1 is parsed in the assignment's context, and the operator is reached by
      // stepping from its first child over two siblings, which depends on the tree shape that
      // parse produces; a null at either step ends the fix with no change.
      final String op = "==";
      final String s = "a " + op + " " + 1;
      final PsiElement op2 = RubyElementFactory.createElementFromText(assignment, s).getFirstChild().getNextSibling();
      if (op2 == null) {
        return;
      }
      final PsiElement comparison = op2.getNextSibling();
      if (comparison != null) {
        operator.replace(comparison);
        // After the in-place operator swap, the whole expression is re-parsed from its text, so
        // the node type follows the new operator instead of staying an assignment node.
        assignment.replace(RubyElementFactory.createExpressionFromText(assignment, assignment.getText()));
      }
    }
  }

  /**
   * Quick fix that wraps the reported assignment in parentheses, so x = 1 becomes (x = 1), which
   * the visitor skips while the parentheses option is off.
   */
  private static class AddParenthesesFix extends RubyFix {
    public AddParenthesesFix() {
    }

    @NotNull
    public String getName() {
      return RBundle.message("inspection.assignment.in.conditional.msg2");
    }

    @Override
    protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
      RAssignmentExpression expr = (RAssignmentExpression)descriptor.getPsiElement();
      // Built from text so the parser produces the grouped form; if parsing yields null, the
      // element is left as it is.
      RExpression replacement = RubyElementFactory.createExpressionFromText(expr, "(" + expr.getText() + ")");
      if (replacement != null) {
        expr.replace(replacement);
      }
    }
  }
}
