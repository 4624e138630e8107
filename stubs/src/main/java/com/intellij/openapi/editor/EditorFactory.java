// Stand-in of the host platform: makes editors over documents.
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.project.Project;

public class EditorFactory {
    private static final EditorFactory INSTANCE = new EditorFactory();

    public static EditorFactory getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike the platform, created editors go untracked.
     */
    public Editor createEditor(Document document, Project project) {
        return new EditorImpl(document, project);
    }
}
