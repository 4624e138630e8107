// Stand-in of the host platform: a file or folder as an element.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFileSystemItem extends PsiElement {
    String getName();

    VirtualFile getVirtualFile();

    boolean isDirectory();

    @Override
    PsiFileSystemItem getParent();

    javax.swing.Icon getIcon(int flags);
}
