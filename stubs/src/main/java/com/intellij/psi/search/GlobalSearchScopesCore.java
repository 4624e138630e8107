// Stand-in of the host platform: search scopes over folders.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;

public class GlobalSearchScopesCore {
    /** The files in the folder, and with withSubdirectories those in its subfolders at any depth. */
    public static GlobalSearchScope directoryScope(Project project, final VirtualFile directory, final boolean withSubdirectories) {
        return new GlobalSearchScope(project) {
            @Override
            public boolean contains(VirtualFile file) {
                if (file == null) return false;
                return withSubdirectories ? VfsUtilCore.isAncestor(directory, file, false) : directory.equals(file.getParent());
            }
        };
    }
}
