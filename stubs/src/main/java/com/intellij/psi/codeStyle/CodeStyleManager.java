// Stand-in of the host platform: lays out code by the code style. The language's registered formatter
// (extension lang.formatter) lays out the range with the project's settings; without one the stand-in
// only takes the blanks off the ends of the lines in the range.
package com.intellij.psi.codeStyle;

import com.intellij.formatting.FormatterEx;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class CodeStyleManager {
    private final Project myProject;

    private CodeStyleManager(Project project) {
        myProject = project;
    }

    /**
     * Makes a new manager on every call, where the platform returns the project's one service
     * instance.
     */
    public static CodeStyleManager getInstance(Project project) {
        return new CodeStyleManager(project);
    }

    public void reformatText(PsiFile file, int startOffset, int endOffset) {
        final Document document = PsiDocumentManager.getInstance(myProject).getDocument(file);
        if (document == null) return;
        final Object builder =
            ((HostApplication) ApplicationManager.getApplication()).getExtension("com.intellij.lang.formatter", file.getLanguage());
        if (builder != null) {
            final CodeStyleSettings settings = CodeStyleSettingsManager.getSettings(myProject);
            FormatterEx.getInstance().format(((FormattingModelBuilder) builder).createModel(file, settings),
                settings.getCommonSettings(file.getLanguage()).getIndentOptions(), new TextRange(startOffset, endOffset));
            PsiDocumentManager.getInstance(myProject).commitDocument(document);
            return;
        }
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
