/*
 * Rewrites a Ruby `if`/`else` that holds exactly one statement in each branch, and no `elsif`,
 * into a ternary expression. `isAvailable` finds the nearest enclosing `if` at the caret and
 * checks its shape. `invoke` finds that same `if` again and builds the ternary as text, wrapping
 * parts in parentheses where needed. It then parses that text with the element factory, replaces
 * the `if` in the tree and marks the result for reformatting. The edit runs inside a write action.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RCondition;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RIfStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RCompoundStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks.RElseBlock;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RGroupedExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RTernaryExpression;
import org.jetbrains.plugins.ruby.ruby.refactoring.RubyReplaceExpressionUtil;

/**
 * @noinspection ConstantConditionalExpression, NonConstantStringShouldBeStringBuffer
 */
public class IfToTernaryOperatorIntention implements IntentionAction {
    /**
     * Used only to report when the generated text does not parse back into a ternary expression.
     */
    private static final Logger log = Logger.getInstance(IfToTernaryOperatorIntention.class);

    @Override
    @NotNull
    public String getText() {
        return RBundle.message("ruby.intentions.if.to.ternary");
    }

    @Override
    public @NotNull String getFamilyName() {
        return RBundle.message("ruby.intentions.if.to.ternary");
    }

    @Override
    public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
        // Gives up early when the shared Ruby availability check rejects the file.
        if (!RubyIntentionUtil.isAvailable(file)) {
            return false;
        }

        // Climbs from the PSI leaf at the caret to the nearest enclosing `if` statement, so the
        // caret may sit anywhere inside it.
        final RIfStatement rIfStatement =
                PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()),
                        RIfStatement.class);
        if (rIfStatement == null) {
            return false;
        }

        final RElseBlock elseBlock = rIfStatement.getElseBlock();

        final RCompoundStatement thenBlock = rIfStatement.getThenBlock();
        // Requires an else branch with one statement, a then branch with one statement, no ternary
        // anywhere inside the then branch, and no `elsif` blocks.
        return (elseBlock != null && elseBlock.getBody().getStatements().size() == 1 && thenBlock != null) &&
                thenBlock.getStatements().size() == 1 &&
                PsiTreeUtil.findChildOfType(thenBlock,
                        RTernaryExpression.class) == null && rIfStatement.getElsifBlocks().size() == 0;
    }

    @Override
    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file)
            throws IncorrectOperationException {
        final RIfStatement rIfStatement =
                PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()),
                        RIfStatement.class);
        if (rIfStatement == null) {
            return;
        }

        final RCondition rCondition = rIfStatement.getCondition();
        final RCompoundStatement thenBlock = rIfStatement.getThenBlock();
        final RElseBlock elseBlock = rIfStatement.getElseBlock();
        // `invoke` repeats the lookup, so it guards against any missing part rather than relying
        // on `isAvailable`.
        if (rCondition == null || thenBlock == null || elseBlock == null) {
            return;
        }

        String conditionText = rCondition.getText();
        // A condition containing a space is wrapped in parentheses unless its only child is
        // already a grouped expression. For example, `a && b` becomes `(a && b)`, while `(a && b)`
        // and `x` stay as they are.
        if ((conditionText.contains(" ") &&
                !(rCondition.getChildren().length == 1 &&
                        rCondition.getFirstChild() instanceof RGroupedExpression))) {
            conditionText = '(' + conditionText + ')';
        }

        final RPsiElement thenStatement = thenBlock.getStatements().get(0);
        final String thenElementText;
        // A branch that is itself a modifier statement, such as `x = 1 if y`, is parenthesized so
        // its trailing modifier cannot take in the rest of the ternary text.
        if (thenStatement instanceof RModifierStatement) {
            thenElementText = '(' + thenStatement.getText() + ')';
        } else {
            thenElementText = thenStatement.getText();
        }

        final RCompoundStatement elseBody = elseBlock.getBody();
        final RPsiElement elseStatement = elseBody.getStatements().get(0);
        final String elseElementText;
        if (elseStatement instanceof RModifierStatement) {
            elseElementText = '(' + elseStatement.getText() + ')';
        } else {
            elseElementText = elseStatement.getText();
        }

        final String NEW_LINE = "\n";

        // the right margin is taken from the editor settings
        final int estimatedTernaryExprLength =
                conditionText.length() + thenElementText.length() + elseElementText.length() + 6;
        // When the estimate reaches the editor's right margin, a line break follows `?` and `:`;
        // otherwise a space does.
        final char separator =
                estimatedTernaryExprLength >= editor.getSettings().getRightMargin(project) ? '\n' : ' ';

        final String ternaryExpressionText =
                conditionText + " ?" + separator + thenElementText + " :" + separator + elseElementText;

        // get ternary statement
        final String parenthesizedTernaryText = '(' + ternaryExpressionText + ')' + NEW_LINE;
        // Both the parenthesized and the bare form are parsed up front, and only one is inserted.
        final RPsiElement parenthesizedTernary =
                RubyElementFactory.createElementFromText(file, parenthesizedTernaryText);

        final RPsiElement ternary =
                RubyElementFactory.createElementFromText(file, ternaryExpressionText + NEW_LINE);
        // The failure is only logged, and the replacement below still goes ahead with whatever
        // element was parsed.
        if (!(ternary instanceof RTernaryExpression)) {
            log.error("expected ternary expression, text: " + ternaryExpressionText);
        }

        // Whether parentheses are needed is decided from where the `if` sits relative to its
        // surroundings.
        final RPsiElement elementToInsert =
                RubyReplaceExpressionUtil.isNeedParenthesis(rIfStatement, ternary) ? parenthesizedTernary :
                        ternary;

        // replace "if"
        CodeEditUtil.markToReformat(rIfStatement.replace(elementToInsert).getNode(), true);
    }

    @Override
    public boolean startInWriteAction() {
        // Replacing PSI changes the document, so the platform must start this intention inside a
        // write action.
        return true;
    }
}
