// Stand-in of the host platform: prints "Process finished with exit code N" to a process's output when it ends.
package com.intellij.execution.process;

public class ProcessTerminatedListener extends ProcessAdapter {
    private final ProcessHandler myHandler;

    private ProcessTerminatedListener(ProcessHandler handler) {
        myHandler = handler;
    }

    public static void attach(ProcessHandler processHandler) {
        processHandler.addProcessListener(new ProcessTerminatedListener(processHandler));
    }

    @Override
    public void processTerminated(ProcessEvent event) {
        myHandler.removeProcessListener(this);
        myHandler.notifyTextAvailable("\nProcess finished with exit code " + event.getExitCode() + "\n", ProcessOutputTypes.SYSTEM);
    }
}
