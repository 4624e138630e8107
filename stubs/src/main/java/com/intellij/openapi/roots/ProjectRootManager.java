// Stand-in of the host platform: a project's SDK and content. Unless the project registers a root manager
// of its own, its content is that of its modules.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.roots.impl.ProjectRootManagerImpl;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ProjectRootManager {
    private static final Map<Project, ProjectRootManager> ourDefaults = new WeakHashMap<>();

    public static ProjectRootManager getInstance(Project project) {
        ProjectRootManager manager = project.getComponent(ProjectRootManager.class);
        if (manager != null) return manager;
        synchronized (ourDefaults) {
            return ourDefaults.computeIfAbsent(project, ProjectRootManagerImpl::new);
        }
    }

    public abstract ProjectFileIndex getFileIndex();

    public abstract Sdk getProjectSdk();

    public abstract void setProjectSdk(Sdk sdk);
}
