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

    /** Writes each document of an open project whose text differs from its file's (the PSI's text is the document's). */
    public void saveAllDocuments() {
        for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
            com.intellij.psi.PsiManager.getInstance(project).saveFiles(null);
        }
    }

    /**
     * The document of a file: the one of its PSI in an open project, so that the PSI of the document is found,
     * else one made from the file's text; null for a folder or a file that can't be read.
     */
    public com.intellij.openapi.editor.Document getDocument(com.intellij.openapi.vfs.VirtualFile file) {
        if (file == null || file.isDirectory() || !file.isValid()) return null;
        for (com.intellij.openapi.project.Project project : com.intellij.openapi.project.ProjectManager.getInstance().getOpenProjects()) {
            final com.intellij.psi.PsiFile psiFile = com.intellij.psi.PsiManager.getInstance(project).findFile(file);
            final com.intellij.openapi.editor.Document document =
                psiFile == null ? null : com.intellij.psi.PsiDocumentManager.getInstance(project).getDocument(psiFile);
            if (document != null) return document;
        }
        try {
            return new com.intellij.openapi.editor.impl.DocumentImpl(com.intellij.openapi.vfs.VfsUtilCore.loadText(file));
        }
        catch (java.io.IOException e) {
            return null;
        }
    }
}
