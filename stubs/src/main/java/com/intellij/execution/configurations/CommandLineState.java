// Stand-in of the host platform: a run state that starts a process and prints its output to a console.
package com.intellij.execution.configurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;

public abstract class CommandLineState implements RunProfileState {
    private final ExecutionEnvironment myEnvironment;

    protected CommandLineState(ExecutionEnvironment environment) {
        myEnvironment = environment;
    }

    public ExecutionEnvironment getEnvironment() {
        return myEnvironment;
    }

    protected abstract ProcessHandler startProcess() throws ExecutionException;

    /**
     * This stub always makes a plain console and ignores the console builder, which the platform
     * uses to make it.
     */
    protected ConsoleView createConsole(Executor executor) throws ExecutionException {
        return new ConsoleViewImpl(myEnvironment.getProject(), false);
    }

    @Override
    public ExecutionResult execute(Executor executor, ProgramRunner runner) throws ExecutionException {
        ProcessHandler processHandler = startProcess();
        ConsoleView console = createConsole(executor);
        if (console != null) console.attachToProcess(processHandler);
        // The actions from createActions are not passed on here, unlike the platform.
        return new DefaultExecutionResult(console, processHandler);
    }

    private com.intellij.execution.filters.TextConsoleBuilder myConsoleBuilder;

    public com.intellij.execution.filters.TextConsoleBuilder getConsoleBuilder() {
        return myConsoleBuilder;
    }

    public void setConsoleBuilder(com.intellij.execution.filters.TextConsoleBuilder consoleBuilder) {
        myConsoleBuilder = consoleBuilder;
    }

    /** The actions shown with the run's console; none here. */
    protected com.intellij.openapi.actionSystem.AnAction[] createActions(ConsoleView console, ProcessHandler processHandler,
                                                                         Executor executor) {
        return new com.intellij.openapi.actionSystem.AnAction[0];
    }
}
