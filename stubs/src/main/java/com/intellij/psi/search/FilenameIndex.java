// Stand-in of the host platform: finds files by name. Walks the content roots of the project's modules
// instead of keeping an index.
package com.intellij.psi.search;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FilenameIndex {
    /** The files of the given name in the scope, in the order of a walk over the content roots. */
    public static PsiFile[] getFilesByName(Project project, String name, GlobalSearchScope scope) {
        Set<VirtualFile> files = new LinkedHashSet<>();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
                collect(root, name, scope, files);
            }
        }
        List<PsiFile> result = new ArrayList<>();
        for (VirtualFile file : files) {
            PsiFile psiFile = PsiManager.getInstance(project).findFile(file);
            if (psiFile != null) result.add(psiFile);
        }
        return result.toArray(PsiFile.EMPTY_ARRAY);
    }

    private static void collect(VirtualFile file, String name, GlobalSearchScope scope, Set<VirtualFile> files) {
        if (file.isDirectory()) {
            for (VirtualFile child : file.getChildren()) collect(child, name, scope, files);
        }
        else if (name.equals(file.getName()) && scope.contains(file)) {
            files.add(file);
        }
    }
}
