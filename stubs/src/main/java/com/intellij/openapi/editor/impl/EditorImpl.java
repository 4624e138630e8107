// Stand-in of the host platform: an editor without a window: a document, a caret offset and a selection.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.ScrollingModel;
import com.intellij.openapi.editor.SelectionModel;
import com.intellij.openapi.project.Project;

public class EditorImpl implements Editor {
    private final Document myDocument;
    private final Project myProject;
    private int myCaret;
    private int mySelectionStart;
    private int mySelectionEnd;

    public EditorImpl(Document document, Project project) {
        myDocument = document;
        myProject = project;
    }

    private int clamp(int offset) {
        return Math.max(0, Math.min(offset, myDocument.getTextLength()));
    }

    @Override
    public Document getDocument() {
        return myDocument;
    }

    @Override
    public Project getProject() {
        return myProject;
    }

    @Override
    public CaretModel getCaretModel() {
        return new CaretModel() {
            @Override
            public int getOffset() {
                return clamp(myCaret);
            }

            @Override
            public void moveToOffset(int offset) {
                myCaret = clamp(offset);
            }
        };
    }

    @Override
    public SelectionModel getSelectionModel() {
        return new SelectionModel() {
            @Override
            public boolean hasSelection() {
                return clamp(mySelectionStart) < clamp(mySelectionEnd);
            }

            @Override
            public int getSelectionStart() {
                return hasSelection() ? clamp(mySelectionStart) : getCaretModel().getOffset();
            }

            @Override
            public int getSelectionEnd() {
                return hasSelection() ? clamp(mySelectionEnd) : getCaretModel().getOffset();
            }

            @Override
            public void setSelection(int startOffset, int endOffset) {
                mySelectionStart = Math.min(startOffset, endOffset);
                mySelectionEnd = Math.max(startOffset, endOffset);
            }

            @Override
            public void removeSelection() {
                mySelectionStart = mySelectionEnd = 0;
            }
        };
    }

    @Override
    public ScrollingModel getScrollingModel() {
        return scrollType -> {
        };
    }
}
