// Stand-in of the host platform: what an editor action of code insight does in a file.
package com.intellij.codeInsight;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

public interface CodeInsightActionHandler {
    void invoke(Project project, Editor editor, PsiFile file);

    /** Whether the host runs invoke inside a write action. */
    boolean startInWriteAction();
}
