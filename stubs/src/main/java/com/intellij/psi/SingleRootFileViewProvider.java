// Stand-in of the host platform: a file's text, its document and its one PSI file. An edit of the
// document drops the file's tree; a change of the tree rewrites the document.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.source.PsiFileImpl;

public class SingleRootFileViewProvider implements FileViewProvider {
    private static final java.util.Map<Document, SingleRootFileViewProvider> ourByDocument = new java.util.WeakHashMap<>();

    private final Project myProject;
    private final VirtualFile myVirtualFile;
    private final Language myLanguage;
    private CharSequence myContents;
    private DocumentImpl myDocument;
    private PsiFile myPsiFile;
    private boolean mySynchronizing;

    public SingleRootFileViewProvider(Project project, VirtualFile virtualFile, Language language, CharSequence contents) {
        myProject = project;
        myVirtualFile = virtualFile;
        myLanguage = language;
        myContents = contents;
    }

    @Override
    public Project getProject() {
        return myProject;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return myVirtualFile;
    }

    @Override
    public CharSequence getContents() {
        return myDocument != null ? myDocument.getText() : myContents;
    }

    @Override
    public Language getBaseLanguage() {
        return myLanguage;
    }

    @Override
    public synchronized PsiFile getPsi(Language language) {
        if (language != myLanguage) return null;
        if (myPsiFile == null) {
            final ParserDefinition definition = LanguageParserDefinitions.INSTANCE.forLanguage(language);
            if (definition == null) return null;
            myPsiFile = definition.createFile(this);
        }
        return myPsiFile;
    }

    @Override
    public synchronized Document getDocument() {
        if (myDocument == null) {
            myDocument = new DocumentImpl(myContents);
            synchronized (ourByDocument) {
                ourByDocument.put(myDocument, this);
            }
            myDocument.addChangeListener(() -> {
                if (!mySynchronizing && myPsiFile instanceof PsiFileImpl) ((PsiFileImpl) myPsiFile).clearCaches();
            });
        }
        return myDocument;
    }

    /** The view provider whose document it is, or null. */
    public static SingleRootFileViewProvider findByDocument(Document document) {
        synchronized (ourByDocument) {
            return ourByDocument.get(document);
        }
    }

    @Override
    public void treeChanged(PsiFile tree, CharSequence newText) {
        treeChanged(newText);
    }

    /** Called by the file after a change of its tree. */
    public void treeChanged(CharSequence newText) {
        myContents = newText;
        if (myDocument != null) {
            mySynchronizing = true;
            try {
                myDocument.setText(newText);
            }
            finally {
                mySynchronizing = false;
            }
        }
    }

    /** Makes the file the PSI of this provider, instead of one made by the language's parser definition. */
    public synchronized void forceCachedPsi(PsiFile psiFile) {
        myPsiFile = psiFile;
    }
}
