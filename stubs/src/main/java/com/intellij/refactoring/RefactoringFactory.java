// Stand-in of the host platform: makes the refactorings a plug-in runs without asking the user.
package com.intellij.refactoring;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public class RefactoringFactory {
    private static final RefactoringFactory INSTANCE = new RefactoringFactory();

    public static RefactoringFactory getInstance(Project project) {
        return INSTANCE;
    }

    public RenameRefactoring createRename(PsiElement element, String newName) {
        return new RenameRefactoring(element, newName);
    }

    /** Comments and other files are not searched by the stand-in. */
    public RenameRefactoring createRename(PsiElement element, String newName, boolean searchInComments,
                                          boolean searchTextOccurrences) {
        return new RenameRefactoring(element, newName);
    }
}
