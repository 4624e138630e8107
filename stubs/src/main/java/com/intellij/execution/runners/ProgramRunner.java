// Stand-in of the host platform: runs run profiles with some executors.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.ui.RunContentDescriptor;

public interface ProgramRunner {
    String getRunnerId();

    boolean canRun(String executorId, RunProfile profile);

    RunContentDescriptor execute(ExecutionEnvironment environment) throws ExecutionException;

    /** The runner's own settings for a configuration, or null if it keeps none. */
    default com.intellij.execution.configurations.RunnerSettings createConfigurationData(com.intellij.execution.configurations.ConfigurationInfoProvider settingsProvider) {
        return null;
    }

    /** Hears that a run was started. */
    interface Callback {
        void processStarted(com.intellij.execution.ui.RunContentDescriptor descriptor);
    }
}
