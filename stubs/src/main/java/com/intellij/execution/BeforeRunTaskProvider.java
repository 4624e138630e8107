// Stand-in of the host platform: a kind of step that may run before run configurations (registered as
// stepsBeforeRunProvider): it makes, configures and runs the steps of its kind.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Key;

import javax.swing.Icon;

public abstract class BeforeRunTaskProvider<T extends BeforeRunTask> {
    public abstract Key<T> getId();

    public abstract String getName();

    public String getDescription(T task) {
        return getName();
    }

    public Icon getIcon() {
        return null;
    }

    public boolean isConfigurable() {
        return false;
    }

    /** A new step for the configuration, or null when steps of this kind can't run before it. */
    public abstract T createTask(RunConfiguration runConfiguration);

    /** Lets the user set the step up; false when nothing was changed. */
    public abstract boolean configureTask(RunConfiguration runConfiguration, T task);

    public boolean canExecuteTask(RunConfiguration configuration, T task) {
        return true;
    }

    /** Runs the step; false stops the run of the configuration. */
    public abstract boolean executeTask(DataContext context, RunConfiguration configuration, ExecutionEnvironment env, T task);

    public Icon getTaskIcon(T task) {
        return getIcon();
    }
}
