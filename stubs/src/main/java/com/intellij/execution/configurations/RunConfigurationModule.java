// Stand-in of the host platform: the module a run configuration runs in.
package com.intellij.execution.configurations;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;

public class RunConfigurationModule {
    private final Project myProject;
    private Module myModule;

    public RunConfigurationModule(Project project) {
        myProject = project;
    }

    public Project getProject() {
        return myProject;
    }

    public Module getModule() {
        return myModule;
    }

    public void setModule(Module module) {
        myModule = module;
    }
}
