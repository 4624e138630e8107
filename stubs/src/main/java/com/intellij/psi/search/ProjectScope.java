// Stand-in of the host platform: the scopes of a project: its folder (content), what lies outside it
// (libraries), and both.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectScope {
    private ProjectScope() {
    }

    public static GlobalSearchScope getAllScope(Project project) {
        return new GlobalSearchScope(project) {
            @Override
            public boolean contains(VirtualFile file) {
                // This stub's all-scope holds any file, even null; the platform's holds only
                // project content and libraries.
                return true;
            }
        };
    }

    public static GlobalSearchScope getProjectScope(Project project) {
        return getContentScope(project);
    }

    public static GlobalSearchScope getContentScope(Project project) {
        return new GlobalSearchScope(project) {
            @Override
            public boolean contains(VirtualFile file) {
                return isInContent(project, file);
            }
        };
    }

    public static GlobalSearchScope getLibrariesScope(Project project) {
        return new GlobalSearchScope(project) {
            @Override
            public boolean contains(VirtualFile file) {
                return !isInContent(project, file);
            }
        };
    }
}
