// Stand-in of the host platform: a project's content and SDK.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

public abstract class ProjectRootManager {
    public static ProjectRootManager getInstance(Project project) {
        return project.getComponent(ProjectRootManager.class);
    }

    public abstract ProjectFileIndex getFileIndex();
}
