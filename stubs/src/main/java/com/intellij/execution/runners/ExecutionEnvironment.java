// Stand-in of the host platform: what one run is made of: executor, runner, profile and project.
package com.intellij.execution.runners;

import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.openapi.project.Project;

public class ExecutionEnvironment {
    private final Executor myExecutor;
    private final ProgramRunner myRunner;
    private final RunnerAndConfigurationSettings mySettings;
    private final RunProfile myProfile;
    private final Project myProject;

    public ExecutionEnvironment(Executor executor, ProgramRunner runner, RunnerAndConfigurationSettings settings, Project project) {
        myExecutor = executor;
        myRunner = runner;
        mySettings = settings;
        myProfile = settings.getConfiguration();
        myProject = project;
    }

    public Executor getExecutor() {
        return myExecutor;
    }

    public ProgramRunner getRunner() {
        return myRunner;
    }

    public RunnerAndConfigurationSettings getRunnerAndConfigurationSettings() {
        return mySettings;
    }

    public RunProfile getRunProfile() {
        return myProfile;
    }

    public Project getProject() {
        return myProject;
    }
}
