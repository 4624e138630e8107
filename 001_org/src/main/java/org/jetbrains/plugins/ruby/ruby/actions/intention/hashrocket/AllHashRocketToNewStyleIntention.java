/*
 * Offers an intention that rewrites hash-rocket pairs into new-style "key: value" syntax.
 * Availability and replacement over a list of elements go through the inherited availableList and
 * replaceElementsInList helpers, each given RSymbol.class. buildText produces the replacement text
 * for a single pair.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention.hashrocket;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;

public class AllHashRocketToNewStyleIntention extends HashRocketConvert implements IntentionAction {
    /**
     * The message is resolved once, when the class loads, and is shared by getText and
     * getFamilyName.
     */
    private static final String messageText = RBundle.message("ruby.intentions.all.rocket.to.newhashstyle");

    @Override
    public String buildText(@NotNull RAssoc assoc) {
        StringBuilder text = new StringBuilder();
        // Key text "a" with value text "1" gives "{a: 1}".
        text.append("{").append(assoc.getKeyText()).append(": ");
        RPsiElement value = assoc.getValue();
        // When the pair has no value, the text becomes "{a: }".
        if (value != null) {
            text.append(value.getText());
        }
        text.append("}");
        return text.toString();
    }

    @Override
    @NotNull
    public String getText() {
        return messageText;
    }

    @Override
    @NotNull
    public String getFamilyName() {
        return messageText;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        return availableList(editor, file, RSymbol.class);
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        replaceElementsInList(project, editor, file, RSymbol.class);
    }

    @Override
    public boolean startInWriteAction() {
        // The platform runs invoke inside a write action so that the elements can be replaced.
        return true;
    }
}
