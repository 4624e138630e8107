// Stand-in of the host platform: what a refactoring does when it is started in an editor or on chosen elements.
package com.intellij.refactoring;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface RefactoringActionHandler {
    void invoke(Project project, Editor editor, PsiFile file, DataContext dataContext);

    void invoke(Project project, PsiElement[] elements, DataContext dataContext);
}
