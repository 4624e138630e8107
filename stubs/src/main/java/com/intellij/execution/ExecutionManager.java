// Stand-in of the host platform: a project's runs; their tabs are kept by the run content manager.
package com.intellij.execution;

import com.intellij.execution.ui.RunContentManager;
import com.intellij.openapi.project.Project;

public class ExecutionManager {
    private final Project myProject;

    private ExecutionManager(Project project) {
        myProject = project;
    }

    public static ExecutionManager getInstance(Project project) {
        return new ExecutionManager(project);
    }

    public RunContentManager getContentManager() {
        return RunContentManager.getInstance(myProject);
    }
}
