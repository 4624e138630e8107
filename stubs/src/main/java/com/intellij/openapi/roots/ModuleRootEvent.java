// Stand-in of the host platform: the roots of a project's modules changed.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;

public class ModuleRootEvent {
    private final Project myProject;

    public ModuleRootEvent(Project project) {
        myProject = project;
    }

    public Object getSource() {
        return myProject;
    }
}
