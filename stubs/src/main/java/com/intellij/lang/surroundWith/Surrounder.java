// Stand-in of the host platform: one way to surround selected code ("Surround With"), as if ... end.
package com.intellij.lang.surroundWith;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

public interface Surrounder {
    /** The name shown in the list of surrounders. */
    String getTemplateDescription();

    boolean isApplicable(PsiElement[] elements);

    /** Surrounds the elements; returns the range to select or put the caret at afterwards, or null. */
    TextRange surroundElements(Project project, Editor editor, PsiElement[] elements) throws IncorrectOperationException;
}
