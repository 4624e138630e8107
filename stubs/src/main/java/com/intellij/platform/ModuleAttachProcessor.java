// Stand-in of the host platform: knows the primary module of a project that other projects' modules were attached to.
package com.intellij.platform;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;

public class ModuleAttachProcessor {
    /** The module whose content root is the project's folder; null if none is. */
    public static Module getPrimaryModule(Project project) {
        final VirtualFile baseDir = project.getBaseDir();
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getContentRoots()) {
                if (root.equals(baseDir)) return module;
            }
        }
        return null;
    }
}
