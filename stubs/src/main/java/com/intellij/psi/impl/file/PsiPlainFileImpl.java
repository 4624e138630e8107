// Stand-in of the host platform: a file of no language (plain text, an image...) as an element without a syntax
// tree, as a folder lists it among its files.
package com.intellij.psi.impl.file;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import javax.swing.Icon;

public class PsiPlainFileImpl extends PsiFileSystemItemBase implements PsiFile {
    public PsiPlainFileImpl(PsiManager manager, VirtualFile file) {
        super(manager, file);
    }

    @Override
    public boolean isDirectory() {
        return false;
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public TextRange getTextRange() {
        return new TextRange(0, 0);
    }

    /** None: the file has no tree to view. */
    @Override
    public FileViewProvider getViewProvider() {
        return null;
    }

    @Override
    public PsiFile getOriginalFile() {
        return this;
    }

    /** Renames the file on disk; the element of the renamed file comes back. */
    @Override
    public PsiElement setName(String name) throws com.intellij.util.IncorrectOperationException {
        final java.io.File renamed = new java.io.File(new java.io.File(myFile.getPath()).getParentFile(), name);
        if (!new java.io.File(myFile.getPath()).renameTo(renamed)) {
            throw new com.intellij.util.IncorrectOperationException("Cannot rename " + myFile.getPath() + " to " + name);
        }
        final VirtualFile file = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(renamed);
        final PsiFile psiFile = myManager.findFile(file);
        return psiFile != null ? psiFile : new PsiPlainFileImpl(myManager, file);
    }

    @Override
    public FileType getFileType() {
        return FileTypeManager.getInstance().getFileTypeByFileName(myFile.getName());
    }

    @Override
    public Icon getIcon(int flags) {
        return getFileType().getIcon();
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        return equals(another);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiPlainFileImpl && ((PsiPlainFileImpl) o).myFile.equals(myFile);
    }

    @Override
    public String toString() {
        return "PsiFile:" + myFile.getName();
    }
}
