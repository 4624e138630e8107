/*
 * Handles Smart Enter inside an ERb Ruby injection tag. When the Ruby code at the caret opens a
 * block that has no end token, it adds a matching `<% end %>` tag on a new line below the tag and
 * opens an empty line between them. `process` checks that the file and caret position qualify,
 * `insertEndTag` makes the edit, and `findUnclosedBlock` decides whether an edit is needed. If any
 * check fails, the document stays unchanged and the method returns false.
 */
package org.jetbrains.plugins.ruby.erb.codeInsight;

import com.intellij.codeInsight.editorActions.smartEnter.SmartEnterProcessor;
import com.intellij.ide.DataManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyFile;
import org.jetbrains.plugins.ruby.erb.psi.ERbRubyInjectionTag;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RBlockStatement;

public class ERbRubySmartEnterProcessor extends SmartEnterProcessor {
    @NonNls
    private static final String END_TAG = "<% end %>";

    @Override
    public boolean process(@NotNull final Project project, @NotNull final Editor editor, @NotNull PsiFile psiFile) {
        if (!(psiFile instanceof ERbRubyFile)) {
            return false;
        }

        final int offset = editor.getCaretModel().getOffset();
        // The lookup uses the RHTML tree of the view provider, so the leaf's parent can be the
        // injection tag itself rather than a node in the Ruby or HTML tree.
        final PsiElement psiElement = psiFile.getViewProvider().findElementAt(offset, ERbLanguage.RHTML);
        if (psiElement == null || !(psiElement.getParent() instanceof ERbRubyInjectionTag)) {
            return false;
        }
        final ERbRubyInjectionTag injection = (ERbRubyInjectionTag) psiElement.getParent();

        return insertEndTag(editor, psiFile, injection);
    }

    private boolean insertEndTag(Editor editor, PsiFile psiFile, PsiElement injection) {
        final PsiElement element = getStatementAtCaret(editor, psiFile);

        // The tag's start offset sets the indent of the inserted end tag, which lines it up with
        // the line holding the opening tag.
        final int start = injection.getTextRange().getStartOffset();
        final int end = injection.getTextRange().getEndOffset();

        if (null != findUnclosedBlock(element)) {
            String initialIndent = ERbEditUtil.getIndentAt(psiFile, start);
            // For example, a tag `<% items.each do |i| %>` ending at offset 40 on a line indented
            // by two spaces receives "\n  <% end %>" at offset 40.
            editor.getDocument().insertString(end, "\n" + initialIndent + END_TAG);
            // The caret goes back to the end of the opening tag, before the inserted newline, so
            // the Enter action below opens a line between the two tags.
            editor.getCaretModel().moveToOffset(end);
            EditorActionManager.getInstance().getActionHandler("EditorEnter").execute(editor, DataManager.getInstance().getDataContext(editor.getComponent()));
            return true;
        }

        return false;
    }

    // Walks up to the nearest enclosing block statement that has no end token yet
    @Nullable
    private static RBlockStatement findUnclosedBlock(final PsiElement element) {
        RBlockStatement block = (RBlockStatement) PsiTreeUtil.getParentOfType(element, RBlockStatement.class);
        // Blocks that already have an end token are skipped, and the walk continues outward; null
        // means every enclosing block is closed or none exists.
        while (block != null && block.getEndToken() != null) {
            block = (RBlockStatement) PsiTreeUtil.getParentOfType(block, RBlockStatement.class);
        }
        return block;
    }
}
