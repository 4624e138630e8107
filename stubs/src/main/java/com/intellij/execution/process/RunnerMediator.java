// Stand-in of the host platform: starts processes on Windows so that they can be stopped with Ctrl+Break. The
// console helper that sends the break is not rebuilt: the process is started plainly and destroyed on stop.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

public class RunnerMediator {
    private static final RunnerMediator ourInstance = new RunnerMediator();

    public static RunnerMediator getInstance() {
        return ourInstance;
    }

    public ProcessHandler createProcess(GeneralCommandLine commandLine) throws ExecutionException {
        return createProcess(commandLine, false);
    }

    public ProcessHandler createProcess(GeneralCommandLine commandLine, boolean useSoftKill) throws ExecutionException {
        return new OSProcessHandler(commandLine);
    }
}
