// Stand-in of the host platform: a set of files to search in.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

public abstract class GlobalSearchScope extends SearchScope {
    private final Project myProject;

    protected GlobalSearchScope(Project project) {
        myProject = project;
    }

    protected GlobalSearchScope() {
        this(null);
    }

    public Project getProject() {
        return myProject;
    }

    public abstract boolean contains(VirtualFile file);

    /** Whether the file is under the project's folder. */
    static boolean isInContent(Project project, VirtualFile file) {
        final VirtualFile base = project.getBaseDir();
        return base != null && file != null && VfsUtilCore.isAncestor(base, file, false);
    }

    public static GlobalSearchScope allScope(Project project) {
        return ProjectScope.getAllScope(project);
    }

    public static GlobalSearchScope projectScope(Project project) {
        return ProjectScope.getProjectScope(project);
    }

    public static GlobalSearchScope fileScope(PsiFile psiFile) {
        final VirtualFile virtualFile = psiFile.getVirtualFile();
        return new GlobalSearchScope(psiFile.getProject()) {
            @Override
            public boolean contains(VirtualFile file) {
                return virtualFile != null && virtualFile.equals(file);
            }
        };
    }

    /** The files under the module's content roots. */
    public static GlobalSearchScope moduleScope(com.intellij.openapi.module.Module module) {
        // Any file under a content root counts here, excluded folders too; the platform's module
        // scope goes by the project file index and leaves excluded files out.
        return new GlobalSearchScope(module.getProject()) {
            @Override
            public boolean contains(VirtualFile file) {
                for (VirtualFile root : com.intellij.openapi.roots.ModuleRootManager.getInstance(module).getContentRoots()) {
                    if (file != null && VfsUtilCore.isAncestor(root, file, false)) return true;
                }
                return false;
            }
        };
    }
}
