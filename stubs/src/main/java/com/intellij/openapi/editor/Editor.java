// Stand-in of the host platform: an editor of a document, with a caret.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface Editor {
    Document getDocument();

    Project getProject();

    int getCaretOffset();

    void moveCaretToOffset(int offset);
}
