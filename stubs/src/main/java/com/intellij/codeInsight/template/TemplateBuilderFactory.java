// Stand-in of the host platform: makes template builders over an element; without an editor to fill fields in,
// a run puts each range's text in place in the element's document.
package com.intellij.codeInsight.template;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;

public class TemplateBuilderFactory {
    private static final TemplateBuilderFactory INSTANCE = new TemplateBuilderFactory();

    public static TemplateBuilderFactory getInstance() {
        return INSTANCE;
    }

    public TemplateBuilder createTemplateBuilder(PsiElement element) {
        return new TemplateBuilder() {
            private final List<TextRange> myRanges = new ArrayList<>();
            private final List<String> myTexts = new ArrayList<>();

            @Override
            public void replaceRange(TextRange rangeWithinElement, String replacementText) {
                myRanges.add(rangeWithinElement);
                myTexts.add(replacementText);
            }

            @Override
            public void run() {
                final Document document = PsiDocumentManager.getInstance(element.getProject()).getDocument(element.getContainingFile());
                if (document == null) return;
                final int start = element.getTextRange().getStartOffset();
                // From the last range back, so the offsets of the earlier ones stay right.
                for (int i = myRanges.size() - 1; i >= 0; i--) {
                    final TextRange range = myRanges.get(i).shiftRight(start);
                    if (!document.getText().substring(range.getStartOffset(), range.getEndOffset()).equals(myTexts.get(i))) {
                        document.replaceString(range.getStartOffset(), range.getEndOffset(), myTexts.get(i));
                    }
                }
            }

            @Override
            public void replaceElement(PsiElement child, String replacementText) {
                replaceRange(child.getTextRange().shiftRight(-element.getTextRange().getStartOffset()), replacementText);
            }

            // The editor serves only to move the caret, and the inline flag is ignored. No live
            // template is started, so the user is never offered the ranges to edit, whereas the
            // platform runs an interactive template here.
            @Override
            public void run(com.intellij.openapi.editor.Editor editor, boolean inline) {
                final int start = element.getTextRange().getStartOffset();
                run();
                if (!myRanges.isEmpty()) editor.getCaretModel().moveToOffset(start + myRanges.get(0).getStartOffset());
            }
        };
    }
}
