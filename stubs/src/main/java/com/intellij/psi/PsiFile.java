// Stand-in of the host platform: a file with its syntax tree.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileType;

public interface PsiFile extends PsiFileSystemItem {
    PsiFile[] EMPTY_ARRAY = new PsiFile[0];

    FileViewProvider getViewProvider();

    PsiFile getOriginalFile();

    FileType getFileType();

    @Override
    PsiDirectory getParent();

    /** Renames the file; the element of the renamed file comes back. */
    PsiElement setName(String name) throws com.intellij.util.IncorrectOperationException;
}
