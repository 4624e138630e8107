/*
 * Reports if, elsif, unless, while and until conditions that consist of nothing but a
 * parenthesized expression, and offers a fix that removes the parentheses. Each of the five visit
 * methods passes its statement's condition to one shared check. That check registers the problem
 * on the whole condition element, with a fix attached. The fix later reads that same element back
 * from the problem descriptor, descends through any nested parentheses, and replaces the
 * condition's first child with the innermost expression's text.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.parentheses.aroundConditional;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElsifBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;

public class RubyParenthesesAroundConditionInspection extends RubyInspection {
  /**
   * Inspection id returned by getShortName; it is kept separate from the localized display name.
   */
  private static final String shortName = "RubyParenthesesAroundConditionInspection";

  @Nls
  @NotNull
  public String getDisplayName() {
    return RBundle.message("inspection.parentheses.around.conditional");
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new RubyParenthesesAroundConditionVisitor(holder);
  }


  private static class RubyParenthesesAroundConditionVisitor extends RubyInspectionVisitor {
    public RubyParenthesesAroundConditionVisitor(ProblemsHolder holder) {
      super(holder);
    }

    @Override
    public void visitRIfStatement(RIfStatement statement) {
      checkCondition(statement.getCondition());
    }

    @Override
    public void visitRElsifBlock(RElsifBlock block) {
      checkCondition(block.getCondition());
    }

    @Override
    public void visitRUnlessStatement(RUnlessStatement statement) {
      checkCondition(statement.getCondition());
    }

    @Override
    public void visitRWhileStatement(RWhileStatement statement) {
      checkCondition(statement.getCondition());
    }

    @Override
    public void visitRUntilStatement(RUntilStatement statement) {
      checkCondition(statement.getCondition());
    }

    /**
     * Only a condition with exactly one child is considered, so a parenthesized part followed by
     * more code has two children and is not reported.
     */
    private void checkCondition(final RCondition condition) {
      if (condition == null) return;
      final PsiElement[] children = condition.getChildren();
      if (children.length != 1) return;
      final PsiElement child = children[0];
      if (child instanceof RGroupedExpression && RubyPsiUtil.getInstance().isInParentheses((RPsiElement)child)) {
        // A group that holds a single assignment, such as `(line = gets)`, keeps its parentheses
        // and is not reported.
        if (isAssignmentInParentheses((RGroupedExpression) child)) return;
        // The problem is attached to the condition, not to the grouped expression, so the fix
        // receives the condition and works on its first child.
        registerProblem(condition,
                        RBundle.message("inspection.parentheses.around.conditional"),
                        new ParenthesesAroundConditionalFix());
      }
    }
  }

  /**
   * Returns true only when the group's body is a compound statement holding exactly one statement,
   * and that statement is an assignment. For example, `(a = 1; b)` has two statements and returns
   * false.
   */
  private static boolean isAssignmentInParentheses(RGroupedExpression child) {
    final RPsiElement groupedExpression = child.getExpression();
    if (groupedExpression instanceof RCompoundStatement) {
      final List<RPsiElement> expressions = ((RCompoundStatement)groupedExpression).getStatements();
      if (expressions.size() == 1 && expressions.get(0) instanceof RAssignmentExpression) return true;
    }
    return false;
  }

  private static class ParenthesesAroundConditionalFix extends RubyFix {
    @NotNull
    public String getName() {
      return RBundle.message("inspection.parentheses.around.conditional.message");
    }

    @Override
    protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
      // element is the condition registered by checkCondition; child is its parenthesized first
      // child, the node that gets replaced.
      PsiElement element = descriptor.getPsiElement();
      PsiElement child = element.getFirstChild();
      PsiElement expression = child;
      // Each pass peels one layer of parentheses. For `((x))`, the outer group yields a compound
      // statement whose lone statement is the inner group; that group is unwrapped on the next
      // pass, ending at x. A compound statement with several statements is not a grouped
      // expression, so the loop stops there and those statements are kept.
      while (expression instanceof RGroupedExpression && RubyPsiUtil.getInstance().isInParentheses((RPsiElement)expression)) {
        expression = ((RGroupedExpression)expression).getExpression();
        if (expression instanceof RCompoundStatement) {
          final List<RPsiElement> expressions = ((RCompoundStatement)expression).getStatements();
          if (expressions.size() == 1 && expressions.get(0) instanceof RGroupedExpression) {
            expression = expressions.get(0);
          }
        }
      }

      // If the innermost expression is null, the replacement text is empty.
      final String text = expression != null ? expression.getText() : "";
      // Only the first child of the condition is swapped, and the factory builds the new element
      // using child as context.
      child.replace(RubyElementFactory.createElementFromText(child, text));
    }
  }
}
