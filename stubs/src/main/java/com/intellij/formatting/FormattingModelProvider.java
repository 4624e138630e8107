// Stand-in of the host platform: the formatting model of a PSI file, changing the file's document.
package com.intellij.formatting;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

public class FormattingModelProvider {
    public static FormattingModel createFormattingModelForPsiFile(final PsiFile file, final Block rootBlock, CodeStyleSettings settings) {
        final Document document = PsiDocumentManager.getInstance(file.getProject()).getDocument(file);
        return new FormattingModel() {
            private final StringBuilder myText = new StringBuilder(document != null ? document.getText() : file.getText());

            @Override
            public Block getRootBlock() {
                return rootBlock;
            }

            @Override
            public CharSequence getText() {
                return myText;
            }

            @Override
            public void replaceWhiteSpace(TextRange range, String whiteSpace) {
                myText.replace(range.getStartOffset(), range.getEndOffset(), whiteSpace);
            }

            @Override
            public void commitChanges() {
                if (document != null && !document.getText().equals(myText.toString())) {
                    document.setText(myText.toString());
                }
            }
        };
    }
}
