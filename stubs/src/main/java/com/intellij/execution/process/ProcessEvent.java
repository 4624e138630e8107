// Stand-in of the host platform: something a process did (printed text, ended).
package com.intellij.execution.process;

import java.util.EventObject;

public class ProcessEvent extends EventObject {
    private final String myText;
    private final int myExitCode;

    public ProcessEvent(ProcessHandler source) {
        this(source, null, 0);
    }

    public ProcessEvent(ProcessHandler source, String text) {
        this(source, text, 0);
    }

    public ProcessEvent(ProcessHandler source, int exitCode) {
        this(source, null, exitCode);
    }

    private ProcessEvent(ProcessHandler source, String text, int exitCode) {
        super(source);
        myText = text;
        myExitCode = exitCode;
    }

    public ProcessHandler getProcessHandler() {
        return (ProcessHandler) getSource();
    }

    public String getText() {
        return myText;
    }

    public int getExitCode() {
        return myExitCode;
    }
}
