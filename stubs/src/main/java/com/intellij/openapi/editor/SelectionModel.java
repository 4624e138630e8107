// Stand-in of the host platform: the selected range of an editor's document.
package com.intellij.openapi.editor;

public interface SelectionModel {
    boolean hasSelection();

    int getSelectionStart();

    int getSelectionEnd();

    void setSelection(int startOffset, int endOffset);

    void removeSelection();
}
