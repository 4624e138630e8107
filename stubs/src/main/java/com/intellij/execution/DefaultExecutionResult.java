// Stand-in of the host platform: a started run's console and process.
package com.intellij.execution;

import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;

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
}
