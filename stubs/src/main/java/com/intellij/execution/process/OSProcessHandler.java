// Stand-in of the host platform: handles an operating system process started from a command line.
package com.intellij.execution.process;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;

import java.nio.charset.Charset;

public class OSProcessHandler extends BaseOSProcessHandler {
    public OSProcessHandler(GeneralCommandLine commandLine) throws ExecutionException {
        this(commandLine.createProcess(), commandLine.getCommandLineString(), commandLine.getCharset());
    }

    public OSProcessHandler(Process process, String commandLine, Charset charset) {
        super(process, commandLine, charset);
    }
}
