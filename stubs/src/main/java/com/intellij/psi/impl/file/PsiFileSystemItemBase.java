// Stand-in of the host platform: what a file and a folder of the virtual file system have alike as elements:
// their manager, file, parent folder, project, name and validity.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.FakePsiElement;

public abstract class PsiFileSystemItemBase extends FakePsiElement {
    protected final PsiManager myManager;
    protected final VirtualFile myFile;

    protected PsiFileSystemItemBase(PsiManager manager, VirtualFile file) {
        myManager = manager;
        myFile = file;
    }

    @Override
    public PsiDirectory getParent() {
        final VirtualFile parent = myFile.getParent();
        return parent == null ? null : myManager.findDirectory(parent);
    }

    @Override
    public Project getProject() {
        return myManager.getProject();
    }

    @Override
    public PsiManager getManager() {
        return myManager;
    }

    public VirtualFile getVirtualFile() {
        return myFile;
    }

    @Override
    public String getName() {
        return myFile.getName();
    }

    @Override
    public boolean isValid() {
        return myFile.isValid();
    }

    @Override
    public int hashCode() {
        return myFile.hashCode();
    }
}
