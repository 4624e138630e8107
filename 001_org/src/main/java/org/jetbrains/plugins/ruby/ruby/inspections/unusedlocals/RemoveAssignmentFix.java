/*
 * Quick fix that removes a store to an unused local variable while keeping any value the
 * surrounding code still uses. applyFix starts from the flagged identifier and looks for a
 * compound assignment (such as `+=`) or a plain assignment whose left side it is. It then deletes
 * the expression, rewrites it as the bare operation, or replaces it by its right-hand value.
 * canBeApplied repeats these lookups to decide in advance whether the fix fits.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.unusedlocals;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RMultiAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RSelfAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.expressions.RSelfAssignmentExpressionNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RemoveAssignmentFix implements LocalQuickFix {

  @NotNull
  public String getName() {
    return RBundle.message("inspection.unused.locals.remove.assignment");
  }

  @NotNull
  public String getFamilyName() {
    return RBundle.message("inspection.unused.locals.remove.assignment");
  }

  public void applyFix(@NotNull Project project, @NotNull ProblemDescriptor descriptor) {
    RIdentifier identifier = (RIdentifier)descriptor.getPsiElement();
    RSelfAssignmentExpression selfAssignmentExpression = RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(identifier);
    if (selfAssignmentExpression != null) {
      // A compound assignment that stands as its own statement yields no used value, so it is
      // deleted outright.
      if (RubyPsiUtil.getInstance().getStatement(selfAssignmentExpression) == selfAssignmentExpression) {
        selfAssignmentExpression.delete();
      }
      else {
        // Otherwise its result is used, so it is rewritten as the plain operation without the
        // store. For example, object `x`, operator `+=` and value `1` give `x+(1)`.
        StringBuilder newSelfAssignment = new StringBuilder();
        newSelfAssignment.append(selfAssignmentExpression.getObject().getText());
        final PsiElement binaryExpressionLeftOperand = selfAssignmentExpression.getOperation();
        // Without an operator or value node the text cannot be rebuilt, so the fix returns and
        // leaves the tree unchanged.
        if (binaryExpressionLeftOperand == null) return;
        String modificationOperand = binaryExpressionLeftOperand.getText();
        // Drops the trailing `=` of the operator, so `+=` becomes `+` and `<<=` becomes `<<`.
        modificationOperand = modificationOperand.substring(0, modificationOperand.length() - 1);
        newSelfAssignment.append(modificationOperand);
        RPsiElement right = selfAssignmentExpression.getValue();
        if (right == null) return;
        // The parentheses keep the value's grouping: `x *= a + b` becomes `x*(a + b)`, not `x*a +
        // b`.
        newSelfAssignment.append("(").append(right.getText()).append(")");
        RPsiElement replacement = RubyElementFactory.createElementFromText(identifier, newSelfAssignment.toString());
        selfAssignmentExpression.replace(replacement);
      }
    }
    else {
        RAssignmentExpression assignmentExpression = RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier);
        if (assignmentExpression == null) return;
        // A plain assignment nested in a larger expression is left alone, because removing it
        // would change that expression.
        if (RubyPsiUtil.getInstance().getStatement(assignmentExpression) == assignmentExpression) {
            removeAssignment(assignmentExpression);
        }
    }
  }

  /**
   * When the assignment is the last child of the nearest enclosing method's body, its value is
   * what the method returns, so it is replaced by its right-hand side: `def f; y = 5; end` becomes
   * `def f; 5; end`. Anywhere else, including outside any method, the whole assignment is deleted.
   */
  private void removeAssignment(RAssignmentExpression assignmentExpression) {
      RMethod method = PsiTreeUtil.getParentOfType(assignmentExpression, RMethod.class);
      RCompoundStatement compoundStatement = method != null ? method.getCompoundStatement() : null;
      if ( compoundStatement != null &&  compoundStatement.getLastChild() == assignmentExpression) {
          assignmentExpression.replace(assignmentExpression.getValue());
          return;
      }
      assignmentExpression.delete();
  }

    /**
     * Accepts any compound assignment on the identifier. For plain assignments it requires a
     * single-target assignment that is its own statement, the same condition applyFix checks
     * before removing one. Multi-assignments such as `a, b = 1, 2` are rejected.
     */
    public static boolean canBeApplied(PsiElement identifier) {
        if (RSelfAssignmentExpressionNavigator.getSelfAssignmentByLeftPart(identifier) != null) return true;
        RAssignmentExpression assignmentExpression = RAssignmentExpressionNavigator.getAssignmentByLeftPart(identifier);
        return !(assignmentExpression == null || assignmentExpression instanceof RMultiAssignmentExpression) &&
               RubyPsiUtil.getInstance().getStatement(assignmentExpression) == assignmentExpression;
    }
}
