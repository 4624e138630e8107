// Stand-in of the host platform: the text a formatter works on: the file's document, or the file's text.
package com.intellij.psi.formatter;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;

public class FormattingDocumentModelImpl {
    private final CharSequence myText;

    private FormattingDocumentModelImpl(CharSequence text) {
        myText = text;
    }

    public static FormattingDocumentModelImpl createOn(PsiFile file) {
        final Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
        return new FormattingDocumentModelImpl(document != null ? document.getCharsSequence() : file.getText());
    }
}
