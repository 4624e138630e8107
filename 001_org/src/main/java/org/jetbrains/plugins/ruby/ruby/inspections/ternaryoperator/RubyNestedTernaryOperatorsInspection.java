/*
 * Flags a ternary expression that contains another ternary and offers to rewrite the outer one as
 * an if/else statement. The visitor walks up from each ternary to its nearest ancestor that is a
 * ternary or a call, and reports that ancestor when it is a ternary, attaching the fix. The fix
 * reads the reported element back from the descriptor and strips parentheses from both branches.
 * It then builds if/then/else/end source text, parses it through the element factory and swaps it
 * in place of the ternary.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.ternaryoperator;

import com.intellij.codeHighlighting.HighlightDisplayLevel;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;

/**
 * Checks if there are nested ternary operators in definition of another ternary operator<br/>
 *
 * Quickfix: converts ternary operator into if statement 
 */
public class RubyNestedTernaryOperatorsInspection extends RubyInspection {
    private static final String SHORT_NAME = "RubyNestedTernaryOperatorsInspection";

    @Nls
    @NotNull
    public String getDisplayName() {
        return RBundle.message("inspection.nested.ternary.operators");
    }

    @NotNull
    public String getShortName() {
        return SHORT_NAME;
    }

    @NotNull
    public HighlightDisplayLevel getDefaultLevel() {
      return HighlightDisplayLevel.WEAK_WARNING;
    }

    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
        return new NestedTernaryOperatorsVisitor(holder);
    }

    private static class NestedTernaryOperatorsVisitor extends RubyInspectionVisitor {
        public NestedTernaryOperatorsVisitor(ProblemsHolder holder) {
            super(holder);
        }

        @Override public void visitRTernaryExpression(@NotNull final RTernaryExpression element) {
            // The search starts at the parent, so the element itself is never found, and it stops
            // at the first enclosing call; a ternary inside a call's argument therefore does not
            // count as nested in a ternary outside that call.
            PsiElement nestedElement = PsiTreeUtil.getParentOfType(element, RTernaryExpression.class, RPossibleCall.class);
            if (nestedElement != null && nestedElement instanceof RTernaryExpression) {
                // The outer ternary, not the inner one, is the reported element, which the fix
                // later casts back to RTernaryExpression.
                registerProblem(nestedElement, RBundle.message("inspection.nested.ternary.operators"), new NestedTernaryOperatorsFix());
            }
        }

    }

    private static class NestedTernaryOperatorsFix extends RubyFix {
        protected void doFix(Project project, ProblemDescriptor descriptor) throws IncorrectOperationException {
            RTernaryExpression expr = (RTernaryExpression) descriptor.getPsiElement();
            if (expr == null) return;

            RPsiElement trueCommand = unwrapExpression(expr.getTrueCommand());
            RPsiElement falseCommand = unwrapExpression(expr.getFalseCommand());
            RCondition condition = expr.getCondition();

            // A missing condition or branch, including a grouped expression with nothing inside,
            // leaves the code untouched rather than emitting an incomplete if.
            if (condition == null || trueCommand == null || falseCommand == null) return;

            // Example: a ? (b ? 1 : 2) : 3 becomes if a then, b ? 1 : 2, else, 3, end on separate
            // lines; the inner ternary stays as plain text in the true branch, without its
            // parentheses.
            String newExpressionText = "if " + condition.getText() + " then\n" +
                                       "  " + trueCommand.getText() + "\n" +
                                       "else\n" +
                                       "  " + falseCommand.getText() + "\n" +
                                       "end";

            RIfStatement ifExpr = (RIfStatement) RubyElementFactory.createElementFromText(expr, newExpressionText);
            expr.replace(ifExpr);
        }

        /**
         * Peels parentheses off repeatedly, also looking through a compound statement whose only
         * statement is a grouped expression, and returns the first element that is neither; null
         * input or an empty group yields null.
         */
        @Nullable
        private static RPsiElement unwrapExpression(RPsiElement expr) {
            while (expr != null) {
                if (expr instanceof RGroupedExpression) {
                    expr = ((RGroupedExpression) expr).getExpression();
                    continue;
                }
                if (expr instanceof RCompoundStatement && ((RCompoundStatement) expr).getStatements().size() == 1 && ((RCompoundStatement) expr).getStatements().get(0) instanceof RGroupedExpression) {
                    expr = (RPsiElement) ((RCompoundStatement) expr).getStatements().get(0);
                    continue;
                }
                return expr;
            }
            return expr;
        }

        @NotNull
        public String getName() {
            return RBundle.message("inspection.nested.ternary.operators.fix");
        }
    }
}
