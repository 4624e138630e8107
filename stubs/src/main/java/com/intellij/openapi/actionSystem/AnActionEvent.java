// Stand-in of the host platform: the use of an action: its project, the values of the place it was used from
// and its presentation there.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
    private final Presentation myPresentation;
    private final Project myProject;
    private final DataContext myDataContext;

    public AnActionEvent(Presentation presentation, Project project) {
        this(presentation, project, DataContext.EMPTY_CONTEXT);
    }

    public AnActionEvent(Presentation presentation, Project project, DataContext dataContext) {
        myPresentation = presentation;
        myProject = project;
        myDataContext = dataContext;
        myPlace = "";
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(myDataContext);
    }

    public Presentation getPresentation() {
        return myPresentation;
    }

    /**
     * In this stub, a project given at construction wins over the data context; the platform reads
     * the project only from the data context.
     */
    public Project getProject() {
        return myProject != null ? myProject : getData(CommonDataKeys.PROJECT);
    }

    private final String myPlace;

    public AnActionEvent(DataContext dataContext, Presentation presentation, String place) {
        myDataContext = dataContext;
        myPresentation = presentation;
        myProject = null;
        myPlace = place;
    }

    public DataContext getDataContext() {
        return myDataContext;
    }

    public String getPlace() {
        return myPlace;
    }
}
