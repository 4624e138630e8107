// Stand-in of the host platform: an editor without a window: a document, a caret offset and a selection.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Caret;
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

            @Override
            public Caret getCurrentCaret() {
                return myCurrentCaret;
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
        // Any scroll request is ignored here, since there is no view, where the platform's model
        // scrolls the editor to the caret.
        return scrollType -> {
        };
    }

    private final Caret myCurrentCaret = new Caret() {
        @Override
        public Editor getEditor() {
            return EditorImpl.this;
        }

        @Override
        public int getOffset() {
            return getCaretModel().getOffset();
        }

        @Override
        public void moveToOffset(int offset) {
            getCaretModel().moveToOffset(offset);
        }

        @Override
        public void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean scrollToCaret) {
            final int old = getOffset();
            final int oldLine = myDocument.getLineNumber(old);
            final int line = Math.max(0, Math.min(myDocument.getLineCount() - 1, oldLine + lineShift));
            final int column = Math.max(0, old - myDocument.getLineStartOffset(oldLine) + columnShift);
            final int offset = Math.min(myDocument.getLineStartOffset(line) + column, myDocument.getLineEndOffset(line));
            final SelectionModel selection = getSelectionModel();
            final int anchor = selection.hasSelection() && selection.getSelectionEnd() == old ? selection.getSelectionStart() : old;
            moveToOffset(offset);
            if (withSelection) selection.setSelection(anchor, offset);
            else selection.removeSelection();
        }
    };

    private final com.intellij.openapi.editor.EditorSettings mySettings = new com.intellij.openapi.editor.EditorSettings();

    @Override
    public com.intellij.openapi.editor.EditorSettings getSettings() {
        return mySettings;
    }

    private javax.swing.JComponent myComponent;

    @Override
    public synchronized javax.swing.JComponent getComponent() {
        // An empty panel that draws nothing, unlike the platform's editor component, which shows
        // the text.
        if (myComponent == null) myComponent = new javax.swing.JPanel();
        return myComponent;
    }
}
