// Stand-in of the host platform: runs a configuration as the Run button does: first its enabled before-run
// steps (each through its registered provider; a step that fails stops the run), then the first registered
// runner that can run it with the executor.
package com.intellij.execution;

import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.idea.HostApplication;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;

public class ProgramRunnerUtil {
    private static final Logger LOG = Logger.getInstance(ProgramRunnerUtil.class.getName());

    private ProgramRunnerUtil() {
    }

    public static ProgramRunner getRunner(String executorId, RunnerAndConfigurationSettings settings) {
        for (Object runner : extensions("com.intellij.programRunner")) {
            if (((ProgramRunner) runner).canRun(executorId, settings.getConfiguration())) return (ProgramRunner) runner;
        }
        return null;
    }

    public static void executeConfiguration(Project project, RunnerAndConfigurationSettings settings, Executor executor) {
        executeConfiguration(project, settings, executor, null);
    }

    /** Runs the configuration's before-run steps, then the configuration; the callback hears the started run. */
    @SuppressWarnings("unchecked")
    public static void executeConfiguration(Project project, RunnerAndConfigurationSettings settings, Executor executor,
                                            ProgramRunner.Callback callback) {
        ProgramRunner runner = getRunner(executor.getId(), settings);
        if (runner == null) {
            LOG.warn("No runner can run " + settings.getName() + " with " + executor.getId());
            return;
        }
        ExecutionEnvironment environment = new ExecutionEnvironment(executor, runner, settings, project);
        RunConfiguration configuration = settings.getConfiguration();
        DataContext context = dataId -> null;
        // Steps run synchronously on the calling thread here, whereas the platform runs them on a
        // pooled thread before it starts the run.
        for (BeforeRunTask task : RunManagerEx.getInstanceEx(project).getBeforeRunTasks(configuration)) {
            if (!task.isEnabled()) continue;
            for (Object extension : extensions("com.intellij.stepsBeforeRunProvider")) {
                BeforeRunTaskProvider provider = (BeforeRunTaskProvider) extension;
                if (provider.getId() == task.getProviderId()
                    && (!provider.canExecuteTask(configuration, task) || !provider.executeTask(context, configuration, environment, task))) {
                    return;
                }
            }
        }
        try {
            RunContentDescriptor descriptor = runner.execute(environment);
            if (callback != null && descriptor != null) callback.processStarted(descriptor);
        }
        catch (ExecutionException e) {
            // A failed start is only logged here, while the platform reports it to the user.
            LOG.warn(settings.getName() + ": " + e.getMessage());
        }
    }

    private static java.util.List<Object> extensions(String extensionPoint) {
        return ((HostApplication) ApplicationManager.getApplication()).getExtensions(extensionPoint);
    }
}
