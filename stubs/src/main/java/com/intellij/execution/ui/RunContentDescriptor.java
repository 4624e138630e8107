// Stand-in of the host platform: a started run as the Run tool window shows it.
package com.intellij.execution.ui;

import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

public class RunContentDescriptor {
    private final ExecutionConsole myConsole;
    private final ProcessHandler myProcessHandler;
    private final String myDisplayName;

    public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, String displayName) {
        myConsole = console;
        myProcessHandler = processHandler;
        myDisplayName = displayName;
    }

    /** The run with the panel its tab shows; the stand-in's Run window draws no panels, so it is not kept. */
    public RunContentDescriptor(ExecutionConsole console, ProcessHandler processHandler, JComponent component, String displayName) {
        this(console, processHandler, displayName);
    }

    public ExecutionConsole getExecutionConsole() {
        return myConsole;
    }

    public ProcessHandler getProcessHandler() {
        return myProcessHandler;
    }

    public String getDisplayName() {
        return myDisplayName;
    }
}
