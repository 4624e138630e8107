// Stand-in of the host platform: the caret of an editor; moving it may extend the selection.
package com.intellij.openapi.editor;

public interface Caret {
    Editor getEditor();

    int getOffset();

    void moveToOffset(int offset);

    /** Moves by columns within the line and by lines; with selection, the selection spans the old and the new place. */
    void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean scrollToCaret);
}
