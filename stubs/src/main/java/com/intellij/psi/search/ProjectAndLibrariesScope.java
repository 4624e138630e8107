// Stand-in of the host platform: the files of a project's content and of its libraries: the project folder
// and whatever lies outside it.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectAndLibrariesScope extends GlobalSearchScope {
    public ProjectAndLibrariesScope(Project project) {
        super(project);
    }

    @Override
    public boolean contains(VirtualFile file) {
        return file != null;
    }
}
