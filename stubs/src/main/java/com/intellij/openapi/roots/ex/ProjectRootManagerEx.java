// Stand-in of the host platform: more of a project's root manager. The stand-in sends no roots-changed events,
// so merging those of some work into one is running the work.
package com.intellij.openapi.roots.ex;

import com.intellij.openapi.project.Project;

public class ProjectRootManagerEx {
    private final Project myProject;

    private ProjectRootManagerEx(Project project) {
        myProject = project;
    }

    public static ProjectRootManagerEx getInstanceEx(Project project) {
        return new ProjectRootManagerEx(project);
    }

    public void mergeRootsChangesDuring(Runnable runnable) {
        runnable.run();
    }
}
