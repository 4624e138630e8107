// Stand-in of the host platform: an editor over a document, with a caret and a selection.
package com.intellij.openapi.editor;

import com.intellij.openapi.project.Project;

public interface Editor {
    Document getDocument();

    CaretModel getCaretModel();

    SelectionModel getSelectionModel();

    ScrollingModel getScrollingModel();

    Project getProject();

    EditorSettings getSettings();

    /** The editor's component, the source of its data context. */
    javax.swing.JComponent getComponent();
}
