// Stand-in of the host platform: a runner that starts the profile's state and shows its console.
package com.intellij.execution.runners;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.ui.RunContentDescriptor;

public abstract class DefaultProgramRunner implements ProgramRunner {
    @Override
    public RunContentDescriptor execute(ExecutionEnvironment environment) throws ExecutionException {
        RunProfileState state = environment.getRunProfile().getState(environment.getExecutor(), environment);
        if (state == null) return null;
        ExecutionResult result = state.execute(environment.getExecutor(), this);
        if (result == null) return null;
        result.getProcessHandler().startNotify();
        RunContentDescriptor descriptor = new RunContentDescriptor(result.getExecutionConsole(), result.getProcessHandler(), environment.getRunProfile().getName());
        if (environment.getProject() != null) {
            com.intellij.execution.ui.RunContentManager.getInstance(environment.getProject()).showRunContent(environment.getExecutor(), descriptor);
        }
        return descriptor;
    }
}
