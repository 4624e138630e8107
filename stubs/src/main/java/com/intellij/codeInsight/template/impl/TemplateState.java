// Stand-in of the host platform: a live template running in an editor. Its segments are ranges of the document;
// the user types into the primary one, and when the template ends the others take its text.
package com.intellij.codeInsight.template.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class TemplateState {
    private final Project myProject;
    private final Editor myEditor;
    private final List<TextRange> mySegments;
    private final int myPrimary;
    private final Consumer<Boolean> myListener;
    private final int myStartLength;
    private boolean myFinished;

    TemplateState(Project project, Editor editor, List<TextRange> segments, int primary, Consumer<Boolean> listener) {
        myProject = project;
        myEditor = editor;
        mySegments = new ArrayList<>(segments);
        mySegments.sort((a, b) -> a.getStartOffset() - b.getStartOffset());
        myPrimary = mySegments.indexOf(segments.get(primary));
        myListener = listener;
        myStartLength = editor.getDocument().getTextLength();
    }

    public int getSegmentsCount() {
        return mySegments.size();
    }

    public TextRange getSegmentRange(int index) {
        return mySegments.get(index);
    }

    public boolean isFinished() {
        return myFinished;
    }

    /**
     * Ends the template. What was typed is taken to be in the primary segment (the only one the user edits);
     * unless broken off, every other segment gets its text.
     */
    public void gotoEnd(boolean brokenOff) {
        if (myFinished) return;
        myFinished = true;
        final Document document = myEditor.getDocument();
        shift(myPrimary, document.getTextLength() - myStartLength);
        if (!brokenOff) {
            final TextRange primary = mySegments.get(myPrimary);
            final String text = document.getText().substring(primary.getStartOffset(), primary.getEndOffset());
            for (int i = mySegments.size() - 1; i >= 0; i--) {
                if (i == myPrimary) continue;
                final TextRange range = mySegments.get(i);
                document.replaceString(range.getStartOffset(), range.getEndOffset(), text);
                shift(i, text.length() - range.getLength());
            }
            PsiDocumentManager.getInstance(myProject).commitDocument(document);
        }
        myListener.accept(!brokenOff);
    }

    /** The segment's end, and the segments after it, move by the change of its length. */
    private void shift(int index, int delta) {
        if (delta == 0) return;
        final TextRange changed = mySegments.get(index);
        mySegments.set(index, new TextRange(changed.getStartOffset(), changed.getEndOffset() + delta));
        for (int i = index + 1; i < mySegments.size(); i++) {
            mySegments.set(i, mySegments.get(i).shiftRight(delta));
        }
    }
}
