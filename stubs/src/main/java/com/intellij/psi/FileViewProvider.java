// Stand-in of the host platform: a file's text and the syntax trees made of it.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
    Project getProject();

    VirtualFile getVirtualFile();

    CharSequence getContents();

    /** The document of the file's text, or null. */
    com.intellij.openapi.editor.Document getDocument();

    Language getBaseLanguage();

    PsiFile getPsi(Language language);

    /** The languages of the file's trees, the base language first. */
    default java.util.Set<Language> getLanguages() {
        return java.util.Collections.singleton(getBaseLanguage());
    }

    /** Told by a tree of the file after its change, with the tree's text: the file's text and its other trees follow. */
    default void treeChanged(PsiFile tree, CharSequence newText) {
    }

    /** The leaf at the offset in the tree of the language, or null. */
    default PsiElement findElementAt(int offset, Language language) {
        final PsiFile file = getPsi(language);
        return file == null ? null : com.intellij.psi.impl.source.tree.SharedImplUtil.psi(file.getNode().findLeafElementAt(offset));
    }
}
