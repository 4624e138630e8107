// Stand-in of the host platform: the checks and error messages all refactorings share.
package com.intellij.refactoring.util;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiElement;

public class CommonRefactoringUtil {
    /** True when the element may be changed; otherwise the user is told and false comes back. */
    public static boolean checkReadOnlyStatus(Project project, PsiElement element) {
        if (element.isWritable()) return true;
        showErrorHint(project, null, "Cannot modify a read-only file", "Refactoring", null);
        return false;
    }

    public static void showErrorHint(Project project, Editor editor, String message, String title, String helpId) {
        Messages.showErrorDialog(project, message, title);
    }
}
