// Stand-in of the host platform: a folder as an element.
package com.intellij.psi;

public interface PsiDirectory extends PsiFileSystemItem {
    javax.swing.Icon getIcon(int flags);
    /** Renames the folder. */
    PsiElement setName(String name) throws com.intellij.util.IncorrectOperationException;

    /** The files of the folder: those of a language with their syntax tree, the others without one. */
    PsiFile[] getFiles();

    PsiDirectory[] getSubdirectories();
}
