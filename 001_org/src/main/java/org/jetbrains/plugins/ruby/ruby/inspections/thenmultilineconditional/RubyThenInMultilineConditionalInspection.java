/*
 * Reports a then keyword in an if or unless statement whose body starts on a later line, and
 * offers a fix that deletes that keyword. Both statement kinds feed their condition and then block
 * into one check. That check looks at the sibling two steps after the condition and tests the text
 * between it and the first body statement for a line break. The fix takes the reported keyword
 * from the descriptor and removes it.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.thenmultilineconditional;

import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RUnlessStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;

/**
 * Checks if there is 'then' keyword in 'if/unless' expression definition
 *
 * Example:
 *
 * if (some cond) then
 *   some_command
 * end
 *
 * Quickfix: delete 'then'
 */
public class RubyThenInMultilineConditionalInspection extends RubyInspection {
    private static final String SHORT_NAME = "RubyThenInMultilineConditionalInspection";

    @Nls
    @NotNull
    public String getDisplayName() {
        return RBundle.message("inspection.then.in.multiline.conditional");
    }

    @NotNull
    public String getShortName() {
        return SHORT_NAME;
    }

    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
        return new RubyThenInMultilineConditionalVisitor(holder);
    }

    private static class RubyThenInMultilineConditionalVisitor extends RubyInspectionVisitor {
        public RubyThenInMultilineConditionalVisitor(ProblemsHolder holder) {
            super(holder);
        }

        @Override public void visitRIfStatement(@NotNull final RIfStatement ifStatement) {
            checkThenKeyword(ifStatement.getCondition(), ifStatement.getThenBlock());
        }

        @Override public void visitRUnlessStatement(@NotNull final RUnlessStatement unlessStatement) {
            checkThenKeyword(unlessStatement.getCondition(), unlessStatement.getThenBlock());
        }

        private void checkThenKeyword(final RCondition condition, final RCompoundStatement thenBlock) {
            // Without a condition or anything following it there is no place for then, so nothing
            // is checked.
            if (condition == null || condition.getNextSibling() == null) return;
            // The sibling right after the condition is skipped and the one after that is tested,
            // so then is only found at that exact position.
            PsiElement temp = condition.getNextSibling().getNextSibling();
            // Reported only when the then block has at least one statement, starting on a line after
            // 'then'. An empty body or a one-line conditional is not flagged.
            if (temp != null && "then".equals(temp.getText()) && thenBlock.getStatements().size() >= 1 &&
                isOnLaterLine(temp, thenBlock.getStatements().get(0))) {
                registerProblem(temp, RBundle.message("inspection.then.in.multiline.conditional"), new ThenInMultiLineConditionalFix());
            }
        }

        /**
         * Checks the file text between the end of before and the start of element for a newline.
         * Example: with if x then, a line break, then y, the gap is the break plus indentation and
         * the result is true; with if x then y on one line the gap is a single space, so false.
         */
        private static boolean isOnLaterLine(final PsiElement before, final PsiElement element) {
            final String text = element.getContainingFile().getText();
            return text.substring(before.getTextRange().getEndOffset(), element.getTextRange().getStartOffset()).contains("\n");
        }
    }

    private static class ThenInMultiLineConditionalFix extends RubyFix {
        protected void doFix(final Project project, final ProblemDescriptor descriptor) throws IncorrectOperationException {
            PsiElement temp = descriptor.getPsiElement();
            // Re-checks that the element still reads then, so the fix deletes nothing else if the
            // tree changed after reporting.
            if (temp == null || !"then".equals(temp.getText())) return;

            temp.delete();
        }

        @NotNull
        public String getName() {
            return RBundle.message("inspection.then.in.multiline.conditional.msg");
        }
    }
}
