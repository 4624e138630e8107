// Stand-in of the host platform: tells file references of some files (those it says are its) where paths start:
// the folders a relative path is read from, and the roots of an absolute one. Registered as
// psi.fileReferenceHelper extensions.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public abstract class FileReferenceHelper {
    /** The registered helpers, in registration order. */
    public static List<FileReferenceHelper> getHelpers() {
        final List<FileReferenceHelper> helpers = new ArrayList<>();
        for (Object helper : ((HostApplication) ApplicationManager.getApplication()).getExtensions("com.intellij.psi.fileReferenceHelper")) {
            if (helper instanceof FileReferenceHelper) helpers.add((FileReferenceHelper) helper);
        }
        return helpers;
    }

    /** The file or folder as an element; null for one that isn't there. */
    protected static PsiFileSystemItem getPsiFileSystemItem(Project project, VirtualFile file) {
        final PsiManager manager = PsiManager.getInstance(project);
        return file.isDirectory() ? manager.findDirectory(file) : manager.findFile(file);
    }

    /** The root an absolute path in the file is read from, or null. */
    public PsiFileSystemItem findRoot(Project project, VirtualFile file) {
        return null;
    }

    /** The roots absolute paths in the module's files are read from. */
    public Collection<PsiFileSystemItem> getRoots(Module module) {
        return Collections.emptyList();
    }

    /** The folders a relative path in the file is read from. */
    public abstract Collection<PsiFileSystemItem> getContexts(Project project, VirtualFile file);

    /** Whether this helper speaks for the paths in the file. */
    public abstract boolean isMine(Project project, VirtualFile file);
}
