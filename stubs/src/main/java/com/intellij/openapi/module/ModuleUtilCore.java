// Stand-in of the host platform: finds the module whose content roots hold a file or an element's file.
package com.intellij.openapi.module;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileSystemItem;

public class ModuleUtilCore {
    public static Module findModuleForFile(VirtualFile file, Project project) {
        if (file == null || project == null) return null;
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
                if (VfsUtilCore.isAncestor(root, file, false)) return module;
            }
        }
        return null;
    }

    public static Module findModuleForPsiElement(PsiElement element) {
        if (element == null) return null;
        PsiFileSystemItem item = element instanceof PsiFileSystemItem ? (PsiFileSystemItem)element : element.getContainingFile();
        if (item instanceof PsiFile && ((PsiFile)item).getOriginalFile() != null) item = ((PsiFile)item).getOriginalFile();
        VirtualFile file = item != null ? item.getVirtualFile() : null;
        return findModuleForFile(file, element.getProject());
    }
}
