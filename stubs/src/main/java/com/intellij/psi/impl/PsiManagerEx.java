// Stand-in of the host platform: the PSI manager with its file manager, which makes view providers of files.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.file.impl.FileManager;

public abstract class PsiManagerEx extends PsiManager {
    private final FileManager myFileManager;

    protected PsiManagerEx(Project project) {
        super(project);
        myFileManager = new FileManager(project);
    }

    public FileManager getFileManager() {
        return myFileManager;
    }
}
