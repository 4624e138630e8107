// Stand-in of the host platform: lays out code by the code style. Without the language's formatter the stand-in
// only takes the blanks off the ends of the lines in the range.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class CodeStyleManager {
    private final Project myProject;

    private CodeStyleManager(Project project) {
        myProject = project;
    }

    public static CodeStyleManager getInstance(Project project) {
        return new CodeStyleManager(project);
    }

    public void reformatText(PsiFile file, int startOffset, int endOffset) {
        final Document document = PsiDocumentManager.getInstance(myProject).getDocument(file);
        if (document == null) return;
        final int first = document.getLineNumber(startOffset);
        final int last = document.getLineNumber(Math.min(endOffset, document.getTextLength()));
        for (int line = last; line >= first; line--) {
            final int lineStart = document.getLineStartOffset(line);
            final int lineEnd = document.getLineEndOffset(line);
            int end = lineEnd;
            while (end > lineStart && (document.getText().charAt(end - 1) == ' ' || document.getText().charAt(end - 1) == '\t')) end--;
            if (end < lineEnd) document.deleteString(end, lineEnd);
        }
        PsiDocumentManager.getInstance(myProject).commitDocument(document);
    }
}
