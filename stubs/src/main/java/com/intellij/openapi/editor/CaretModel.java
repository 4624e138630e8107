// Stand-in of the host platform: the caret of an editor, as an offset in its document.
package com.intellij.openapi.editor;

public interface CaretModel {
    int getOffset();

    void moveToOffset(int offset);

    Caret getCurrentCaret();

    /**
     * Moves the caret by columns along its line; this editor has no virtual space, so a line shift is not supported.
     */
    default void moveCaretRelatively(int columnShift, int lineShift, boolean withSelection, boolean blockSelection, boolean scrollToCaret) {
        if (lineShift != 0) throw new UnsupportedOperationException("line shift");
        moveToOffset(getOffset() + columnShift);
    }
}
