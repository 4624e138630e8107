// Stand-in of the host platform: a folder of the virtual file system as an element.
package com.intellij.psi.impl.file;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;

import javax.swing.Icon;

public class PsiDirectoryImpl extends PsiFileSystemItemBase implements PsiDirectory {
    public PsiDirectoryImpl(PsiManager manager, VirtualFile file) {
        super(manager, file);
    }

    @Override
    public boolean isDirectory() {
        return true;
    }

    @Override
    public Icon getIcon(int flags) {
        return com.intellij.util.PlatformIcons.DIRECTORY_CLOSED_ICON;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiDirectoryImpl && ((PsiDirectoryImpl) o).myFile.equals(myFile);
    }

    @Override
    public String toString() {
        return "PsiDirectory:" + myFile.getPath();
    }

    /** Renames the folder on disk, the text of its files going along as their trees have it; the element for the renamed folder comes back. */
    @Override
    public com.intellij.psi.PsiElement setName(String name) throws com.intellij.util.IncorrectOperationException {
        // Unlike the platform, which renames through the virtual file and returns this same
        // element, the stub renames with java.io.File, makes no checks on the new name, and
        // returns the element found for the renamed folder, or null if none is found.
        myManager.saveFiles(myFile);
        final java.io.File folder = new java.io.File(myFile.getPath());
        final java.io.File renamed = new java.io.File(folder.getParentFile(), name);
        if (!folder.renameTo(renamed)) {
            throw new com.intellij.util.IncorrectOperationException("Cannot rename " + folder + " to " + name);
        }
        final VirtualFile file = com.intellij.openapi.vfs.LocalFileSystem.getInstance().findFileByIoFile(renamed);
        return file == null ? null : myManager.findDirectory(file);
    }

    @Override
    public com.intellij.psi.PsiFile[] getFiles() {
        final java.util.List<com.intellij.psi.PsiFile> files = new java.util.ArrayList<>();
        for (VirtualFile child : myFile.getChildren()) {
            if (child.isDirectory()) continue;
            final com.intellij.psi.PsiFile file = myManager.findFile(child);
            files.add(file != null ? file : new PsiPlainFileImpl(myManager, child));
        }
        return files.toArray(com.intellij.psi.PsiFile.EMPTY_ARRAY);
    }

    @Override
    public PsiDirectory[] getSubdirectories() {
        final java.util.List<PsiDirectory> folders = new java.util.ArrayList<>();
        for (VirtualFile child : myFile.getChildren()) {
            if (child.isDirectory()) folders.add(myManager.findDirectory(child));
        }
        return folders.toArray(new PsiDirectory[0]);
    }

    /** The subfolders, then the files. */
    @Override
    public com.intellij.psi.PsiElement[] getChildren() {
        final java.util.List<com.intellij.psi.PsiElement> children = new java.util.ArrayList<>();
        java.util.Collections.addAll(children, getSubdirectories());
        java.util.Collections.addAll(children, getFiles());
        return children.toArray(new com.intellij.psi.PsiElement[0]);
    }
}
