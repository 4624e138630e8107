// Stand-in of the host platform: completes the construct at the caret on Smart Enter (extension
// lang.smartEnterProcessor).
package com.intellij.codeInsight.editorActions.smartEnter;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;

public abstract class SmartEnterProcessor {
    /** Completes what is at the caret; false when there is nothing for this processor to do. */
    public abstract boolean process(Project project, Editor editor, PsiFile psiFile);

    /** The element at the caret; the one before it when the caret is in white space or at the end of the file. */
    protected PsiElement getStatementAtCaret(Editor editor, PsiFile psiFile) {
        final int caret = editor.getCaretModel().getOffset();
        PsiElement atCaret = psiFile.findElementAt(caret);
        if ((atCaret == null || atCaret instanceof PsiWhiteSpace) && caret > 0) {
            atCaret = psiFile.findElementAt(caret - 1);
        }
        return atCaret;
    }
}
