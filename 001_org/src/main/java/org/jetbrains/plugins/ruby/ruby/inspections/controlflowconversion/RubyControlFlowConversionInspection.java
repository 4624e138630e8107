/*
 * Reports loop and conditional statements whose condition is a single negation, such as `unless
 * !a` or `x while !done`, and attaches a RubyControlFlowStatementFix. Each visit method hands its
 * statement to checkConditionalStatement. That method reads the condition, asks
 * isSingleNegativeCondition whether it qualifies, and then requires either a block statement with
 * an end token or a modifier statement. Problems are highlighted on the condition, but the fix is
 * built from the whole statement.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.controlflowconversion;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RConditionalStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUntilStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RWhileStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RIfModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUnlessModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RUntilModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RWhileModStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RBoolNegExpression;

/**
 * @noinspection RefusedBequest
 */
public class RubyControlFlowConversionInspection extends RubyInspection {

    /**
     * getShortName returns this unchanged, and it serves as the inspection's identifier.
     */
    @NonNls
    private static final String inspectionId = "RubyControlFlowConversionInspection";

    @Nls
    @NotNull
    public String getDisplayName() {
        return RBundle.message("inspection.controlflowconversion.name");
    }

    @Override
    @NotNull
    public String getShortName() {
        return inspectionId;
    }

    /**
     * isOnTheFly is ignored, so editor highlighting and batch runs get the same visitor.
     */
    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyControlFlowStatementVisitor(holder);
    }

    public static class RubyControlFlowStatementVisitor extends RubyInspectionVisitor {
        public RubyControlFlowStatementVisitor(ProblemsHolder holder) {
            super(holder);
        }

        /**
         * Only a bare if is checked: `if !a ... end` can be reported, but `if !a ... else ... end`
         * or any if with elsif is skipped before the condition is looked at.
         */
        @Override
        public void visitRIfStatement(RIfStatement ruby_if_stmt) {
            // Skip more complex statements
            if (ruby_if_stmt.getElsifBlocks().isEmpty()
                    &&
                    ruby_if_stmt.getElseBlock() == null
                    ) {
                checkConditionalStatement(ruby_if_stmt);
            }
        }

        /**
         * Unless, while and until go straight to the check, with no test for else branches.
         */
        @Override
        public void visitRUnlessStatement(RUnlessStatement ruby_unless_stmt) {
            checkConditionalStatement(ruby_unless_stmt);
        }

        @Override
        public void visitRWhileStatement(RWhileStatement ruby_while_stmt) {
            checkConditionalStatement(ruby_while_stmt);
        }

        @Override
        public void visitRUntilStatement(RUntilStatement ruby_until_stmt) {
            checkConditionalStatement(ruby_until_stmt);
        }

        /**
         * Modifier forms such as `x if !a` are not RBlockStatements, so they are reported through
         * the RModifierStatement branch without an end-token test.
         */
        @Override
        public void visitRIfModStatement(RIfModStatement ruby_if_mod_stmt) {
            checkConditionalStatement(ruby_if_mod_stmt);
        }

        @Override
        public void visitRUnlessModStatement(RUnlessModStatement ruby_unless_mod_stmt) {
            checkConditionalStatement(ruby_unless_mod_stmt);
        }

        @Override
        public void visitRWhileModStatement(RWhileModStatement ruby_while_mod_stmt) {
            checkConditionalStatement(ruby_while_mod_stmt);
        }

        @Override
        public void visitRUntilModStatement(RUntilModStatement ruby_until_mod_stmt) {
            checkConditionalStatement(ruby_until_mod_stmt);
        }

        /**
         * Elements that are not RConditionalStatements, or that have a null condition, produce
         * nothing. A qualifying element that is neither a block nor a modifier statement is also
         * never reported.
         */
        private void checkConditionalStatement(RPsiElement element) {
            if (element instanceof RConditionalStatement) {
                RConditionalStatement cond_stmt = (RConditionalStatement) element;
                RCondition condition = cond_stmt.getCondition();
                if (condition != null && isSingleNegativeCondition(condition)) {
                    // A block statement whose end token is null is not reported, even if its
                    // condition qualifies.
                    if (element instanceof RBlockStatement) {
                        // Only block statements that have an end token
                        if (((RBlockStatement) element).getEndToken() != null) {
                            registerConditionProblem(element, condition);
                        }
                    } else if (element instanceof RModifierStatement) {
                        registerConditionProblem(element, condition);
                    }
                }
            }
        }

        /**
         * The highlight covers only the condition's range, while the fix is given the enclosing
         * statement element.
         */
        private void registerConditionProblem(RPsiElement element, RCondition condition) {
            registerProblem(
                    condition,
                    RBundle.message("inspection.controlflowconversion.name"),
                    new RubyControlFlowStatementFix(element));
        }
    }

    /**
     * Checks that the condition consists of a single negation whose operand
     * is neither an assignment nor another negation.
     */
    private static boolean isSingleNegativeCondition(@NotNull RCondition condition) {
        // Returns false when the condition has zero children, several children, or one child that
        // is not a negation. Only a condition made of exactly one `!expr` goes on to the checks
        // below.
        PsiElement[] children = condition.getChildren();
        if (children.length != 1 || !(children[0] instanceof RBoolNegExpression)) {
            return false;
        }
        RBoolNegExpression neg_expr = (RBoolNegExpression) children[0];
        // If this is null, neither instanceof test below matches, so the method returns true
        // unless error elements were found.
        RPsiElement element = neg_expr.getElement();

        // Skip negations that contain error elements
        if (PsiTreeUtil.hasErrorElements(neg_expr)) {
            return false;
        }
        // Do not register if expression is in a form of '!(variable = value)'
        if (element instanceof RAssignmentExpression) {
            return false;
        }
        // Do not register if next expression is also negative
        if (element instanceof RBoolNegExpression) {
            return false;
        }
        return true;
    }
}
