// Stand-in of the host platform: an action offered at the caret (Alt+Enter) that changes the code there.
package com.intellij.codeInsight.intention;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.util.IncorrectOperationException;

public interface IntentionAction {
    /** The text shown in the list of intentions. */
    String getText();

    String getFamilyName();

    boolean isAvailable(Project project, Editor editor, PsiFile file);

    void invoke(Project project, Editor editor, PsiFile file) throws IncorrectOperationException;

    boolean startInWriteAction();
}
