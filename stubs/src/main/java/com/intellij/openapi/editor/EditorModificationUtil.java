// Stand-in of the host platform: edits of the document at an editor's caret.
package com.intellij.openapi.editor;

public class EditorModificationUtil {
    /** Inserts the text at the caret, replacing the selection, and puts the caret after it; returns the caret offset. */
    public static int insertStringAtCaret(Editor editor, String s) {
        final SelectionModel selection = editor.getSelectionModel();
        int offset = editor.getCaretModel().getOffset();
        if (selection.hasSelection()) {
            offset = selection.getSelectionStart();
            editor.getDocument().deleteString(offset, selection.getSelectionEnd());
            selection.removeSelection();
        }
        editor.getDocument().insertString(offset, s);
        editor.getCaretModel().moveToOffset(offset + s.length());
        return offset + s.length();
    }
}
