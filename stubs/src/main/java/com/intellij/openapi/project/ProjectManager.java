// Stand-in of the host platform: the open projects.
package com.intellij.openapi.project;

import com.intellij.openapi.application.ApplicationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Open projects are those given to projectOpened minus projectClosed; the default project is built
 * on first request.
 */
public class ProjectManager {
    private final List<Project> myOpenProjects = new ArrayList<>();
    private Project myDefaultProject;

    public static ProjectManager getInstance() {
        return ApplicationManager.getApplication().getComponent(ProjectManager.class);
    }

    public Project[] getOpenProjects() {
        return myOpenProjects.toArray(new Project[0]);
    }

    public Project getDefaultProject() {
        if (myDefaultProject == null) myDefaultProject = new com.intellij.openapi.project.impl.DefaultProject();
        return myDefaultProject;
    }

    public void setDefaultProject(Project project) {
        myDefaultProject = project;
    }

    public void projectOpened(Project project) {
        myOpenProjects.add(project);
    }

    public void projectClosed(Project project) {
        myOpenProjects.remove(project);
    }
}
