// Stand-in of the host platform: a started run's console and process.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

/**
 * Holds a run's console, process handler and action arrays as given (not copied); both action
 * arrays stay empty until set.
 */
public class DefaultExecutionResult implements ExecutionResult {
    private final ExecutionConsole myConsole;
    private final ProcessHandler myProcessHandler;

    public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler) {
        myConsole = console;
        myProcessHandler = processHandler;
    }

    @Override
    public ExecutionConsole getExecutionConsole() {
        return myConsole;
    }

    @Override
    public ProcessHandler getProcessHandler() {
        return myProcessHandler;
    }

    private com.intellij.openapi.actionSystem.AnAction[] myActions = new com.intellij.openapi.actionSystem.AnAction[0];
    private com.intellij.openapi.actionSystem.AnAction[] myRestartActions = new com.intellij.openapi.actionSystem.AnAction[0];

    public DefaultExecutionResult(ExecutionConsole console, ProcessHandler processHandler,
                                  com.intellij.openapi.actionSystem.AnAction... actions) {
        this(console, processHandler);
        myActions = actions;
    }

    /** The actions shown with the run's console. */
    public com.intellij.openapi.actionSystem.AnAction[] getActions() {
        return myActions;
    }

    public void setRestartActions(com.intellij.openapi.actionSystem.AnAction... restartActions) {
        myRestartActions = restartActions;
    }

    /** The actions shown beside the one that runs the configuration again. */
    public com.intellij.openapi.actionSystem.AnAction[] getRestartActions() {
        return myRestartActions;
    }
}
