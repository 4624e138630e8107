// Stand-in of the host platform: finds the module whose content holds an element's file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

public class ModuleUtilCore {
    public static Module findModuleForPsiElement(PsiElement element) {
        if (element == null) return null;
        final Project project = element.getProject();
        final VirtualFile file = PsiUtilCore.getVirtualFile(element);
        return project == null || file == null ? null : findModuleForFile(file, project);
    }

    /**
     * The first module whose content root holds the file wins; the platform picks the innermost
     * root and skips excluded folders.
     */
    public static Module findModuleForFile(VirtualFile file, Project project) {
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
                if (VfsUtilCore.isAncestor(root, file, false)) return module;
            }
        }
        return null;
    }
}
