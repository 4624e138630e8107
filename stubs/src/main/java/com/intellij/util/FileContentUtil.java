// Stand-in of the host platform: has files parsed anew, so their trees follow changed settings.
package com.intellij.util;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;

public class FileContentUtil {
    private FileContentUtil() {
    }

    /** Drops the trees of the files; with includeOpenFiles, of every file the project has a tree of. */
    public static void reparseFiles(Project project, Collection<VirtualFile> files, boolean includeOpenFiles) {
        final PsiManager manager = PsiManager.getInstance(project);
        if (includeOpenFiles) {
            manager.forgetFiles(null);
        }
        else {
            manager.forgetFiles(files);
        }
    }
}
