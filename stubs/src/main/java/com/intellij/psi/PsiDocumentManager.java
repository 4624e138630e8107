// Stand-in of the host platform: the documents of PSI files and back. The tree and the document of a
// file are kept equal on every change here, so committing has nothing left to do.
package com.intellij.psi;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

public class PsiDocumentManager {
    private static final Map<Project, PsiDocumentManager> ourManagers = new WeakHashMap<>();

    public static synchronized PsiDocumentManager getInstance(Project project) {
        return ourManagers.computeIfAbsent(project, p -> new PsiDocumentManager());
    }

    public Document getDocument(PsiFile file) {
        return file == null ? null : file.getViewProvider().getDocument();
    }

    public PsiFile getPsiFile(Document document) {
        final SingleRootFileViewProvider provider = SingleRootFileViewProvider.findByDocument(document);
        return provider == null ? null : provider.getPsi(provider.getBaseLanguage());
    }

    public void commitDocument(Document document) {
    }

    public void commitAllDocuments() {
    }

    /**
     * Tree and document are kept equal on every change, so no document waits for the tree.
     */
    public boolean isDocumentBlockedByPsi(Document document) {
        return false;
    }
}
