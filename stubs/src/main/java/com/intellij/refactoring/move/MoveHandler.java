// Stand-in of the host platform: tells whether elements can be moved into a target (files and folders into a folder).
package com.intellij.refactoring.move;

import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.openapi.vfs.VfsUtilCore;

public class MoveHandler {
    /** Files and folders move into a folder that is none of them and not under one of them. */
    public static boolean canMove(PsiElement[] elements, PsiElement targetContainer) {
        if (!(targetContainer instanceof PsiDirectory) || elements.length == 0) return false;
        for (PsiElement element : elements) {
            if (!(element instanceof PsiFileSystemItem)) return false;
            final PsiFileSystemItem item = (PsiFileSystemItem) element;
            if (item.getVirtualFile() == null
                || VfsUtilCore.isAncestor(item.getVirtualFile(), ((PsiDirectory) targetContainer).getVirtualFile(), false)) {
                return false;
            }
        }
        return true;
    }
}
