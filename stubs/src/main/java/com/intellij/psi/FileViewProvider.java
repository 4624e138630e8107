// Stand-in of the host platform: a file's text and the syntax trees made of it.
package com.intellij.psi;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public interface FileViewProvider {
    Project getProject();

    VirtualFile getVirtualFile();

    CharSequence getContents();

    Language getBaseLanguage();

    PsiFile getPsi(Language language);

    /** The languages of the file's trees. */
    java.util.Set<Language> getLanguages();

    /** The leaf at the offset in the tree of the language, or null. */
    PsiElement findElementAt(int offset, Language language);
}
