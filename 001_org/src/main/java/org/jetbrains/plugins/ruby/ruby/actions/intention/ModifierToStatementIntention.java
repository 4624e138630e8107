/*
 * Expands a Ruby modifier statement such as `cmd if cond` into its block form, reusing the same
 * keyword and ending with `end`. `isAvailable` looks for a modifier statement enclosing the caret
 * and only allows files whose view provider reports a single language. `invoke` finds it again,
 * rebuilds it as text, parses that text with the element factory and swaps it into the tree in one
 * write action.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyElementFactory;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modifierStatements.RModifierStatement;

/**
 * @noinspection ConstantConditionalExpression, NonConstantStringShouldBeStringBuffer
 */
public class ModifierToStatementIntention implements IntentionAction {
    @Override
    @NotNull
    public String getText() {
        return RBundle.message("ruby.intentions.modifier.to.statement");
    }

    @Override
    public @NotNull String getFamilyName() {
        return RBundle.message("ruby.intentions.modifier.to.statement");
    }

    @Override
    public boolean isAvailable(@NotNull final Project project, final Editor editor, final PsiFile file) {
        if (!RubyIntentionUtil.isAvailable(file)) {
            return false;
        }

        // The caret may be anywhere inside the modifier statement, since the search climbs from
        // the leaf to the nearest enclosing one.
        final RModifierStatement modifierStatement =
                PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()),
                        RModifierStatement.class);
        // Files with more than one language in their view provider are excluded.
        return modifierStatement != null && file.getViewProvider().getLanguages().size() == 1;
    }

    @Override
    public void invoke(@NotNull final Project project, final Editor editor, final PsiFile file)
            throws IncorrectOperationException {
        final RModifierStatement modifierStatement =
                PsiTreeUtil.getParentOfType(file.findElementAt(editor.getCaretModel().getOffset()),
                        RModifierStatement.class);
        // `invoke` repeats the lookup and silently does nothing if no modifier statement surrounds
        // the caret.
        if (modifierStatement == null) {
            return;
        }

        final String lineBreak = "\n";
        // The keyword text is reused, so `if` and `unless` are both kept. For example, `puts x
        // unless y` becomes `unless y`, a newline, ` puts x`, a newline and `end`.
        final String newElementText =
                modifierStatement.getModifierKeyword().getText() + " " +
                        modifierStatement.getCondition().getText() + lineBreak + " " +
                        modifierStatement.getCommand().getText() + lineBreak +
                        "end";
        // The text is parsed in the context of the current file, and the resulting element
        // replaces the original.
        final RPsiElement elementToReplace = RubyElementFactory.createElementFromText(file, newElementText);

        // replace the modifier statement with its block form
        modifierStatement.replace(elementToReplace);
    }

    @Override
    public boolean startInWriteAction() {
        // The replacement edits the document, so the platform must start this intention inside a
        // write action.
        return true;
    }
}
