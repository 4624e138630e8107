// Stand-in of the host platform: keeps the open documents of files and writes them back to disk.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.ApplicationManager;

public class FileDocumentManager {
    private static final FileDocumentManager ourDefault = new FileDocumentManager();

    public static FileDocumentManager getInstance() {
        FileDocumentManager manager = ApplicationManager.getApplication() == null ? null
                : ApplicationManager.getApplication().getComponent(FileDocumentManager.class);
        return manager != null ? manager : ourDefault;
    }

    /** Writes every changed document to its file; this stand-in holds no documents, so nothing is pending. */
    public void saveAllDocuments() {
    }
}
