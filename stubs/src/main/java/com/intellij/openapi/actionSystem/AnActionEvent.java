// Stand-in of the host platform: the use of an action: where it was used from and its presentation there.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
    private final Presentation myPresentation;
    private final Project myProject;

    public AnActionEvent(Presentation presentation, Project project) {
        myPresentation = presentation;
        myProject = project;
    }

    public Presentation getPresentation() {
        return myPresentation;
    }

    public Project getProject() {
        return myProject;
    }
}
