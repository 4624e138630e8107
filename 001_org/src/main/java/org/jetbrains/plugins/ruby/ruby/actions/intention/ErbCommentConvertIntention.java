/*
 * Offers an ERB editor action that turns a single-line Ruby injection tag whose code begins with
 * '#' into an ERB comment tag of the form "<%# ... %>". isAvailable checks that the file's base
 * language is ERB, finds the injection tag around the caret in the RHTML tree, and checks that
 * tag's trimmed text. invoke finds the same tag again, rewrites its whole text range in the
 * document, and commits the document so the PSI tree matches the new text.
 */
package org.jetbrains.plugins.ruby.ruby.actions.intention;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;

public class ErbCommentConvertIntention implements IntentionAction {
    /**
     * Shared by getText and getFamilyName, so the action and its family show the same label.
     */
    public static final String MESSAGE = RBundle.message("ruby.intentions.erb.convert.name");

    private static final String commentOpenTag = "<%#";
    private static final String tagCloseTag = "%>";

    @Override
    @NotNull
    public String getText() {
        return MESSAGE;
    }

    @Override
    @NotNull
    public String getFamilyName() {
        return MESSAGE;
    }

    @Override
    public boolean isAvailable(@NotNull Project project, Editor editor, PsiFile file) {
        if (!(file.getViewProvider().getBaseLanguage() instanceof ERbLanguage)) {
            return false;
        }
        final PsiElement leaf = file.getViewProvider().findElementAt(editor.getCaretModel().getOffset(), ERbLanguage.RHTML);
        // The result is null when no injection tag encloses the caret, and the action is then
        // hidden.
        final ERbRubyInjectionTag injectionTag = (ERbRubyInjectionTag) PsiTreeUtil.getParentOfType(leaf, ERbRubyInjectionTag.class);
        if (injectionTag == null) {
            return false;
        }

        // only single-line tags whose code starts with '#'
        final String tagText = injectionTag.getTagText().trim();
        if (!tagText.startsWith("#")) {
            return false;
        }
        if (tagText.contains("\n")) {
            return false;
        }

        return true;
    }

    @Override
    public void invoke(@NotNull Project project, Editor editor, PsiFile file) throws IncorrectOperationException {
        final PsiElement leaf = file.getViewProvider().findElementAt(editor.getCaretModel().getOffset(), ERbLanguage.RHTML);
        final ERbRubyInjectionTag injectionTag = (ERbRubyInjectionTag) PsiTreeUtil.getParentOfType(leaf, ERbRubyInjectionTag.class);
        // Leaves the document unchanged when no tag encloses the caret.
        if (injectionTag == null) return;

        String tagText = injectionTag.getTagText();
        final TextRange textRange = injectionTag.getTextRange();
        final Document doc = editor.getDocument();
        // Keeps only the text after the first '#'; for tag text " # note " the result is "<%# note
        // %>".
        doc.replaceString(textRange.getStartOffset(), textRange.getEndOffset(),
                commentOpenTag + tagText.substring(tagText.indexOf("#") + 1) + tagCloseTag);
        // Commits the edit so the PSI tree is rebuilt from the changed document.
        PsiDocumentManager.getInstance(project).commitDocument(doc);
    }

    @Override
    public boolean startInWriteAction() {
        // The document is edited in invoke, so the action needs a write action.
        return true;
    }
}
