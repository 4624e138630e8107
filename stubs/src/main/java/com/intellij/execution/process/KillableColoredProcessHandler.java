// Stand-in of the host platform: a process handler that first asks the process to stop (SIGINT on Unix)
// and kills it only when that can't be done.
package com.intellij.execution.process;

import com.intellij.openapi.util.SystemInfo;

import java.io.IOException;
import java.nio.charset.Charset;

public class KillableColoredProcessHandler extends ColoredProcessHandler {
    public KillableColoredProcessHandler(Process process, String commandLine, Charset charset) {
        super(process, commandLine, charset);
    }

    protected boolean shouldKillProcessSoftly() {
        return true;
    }

    protected boolean shouldDestroyProcessRecursively() {
        return false;
    }

    /** Sends SIGINT to the process; whether the signal was sent. */
    protected boolean destroyProcessGracefully() {
        if (!SystemInfo.isUnix || !myProcess.isAlive()) return false;
        try {
            return new ProcessBuilder("kill", "-INT", String.valueOf(myProcess.pid())).start().waitFor() == 0;
        }
        catch (IOException e) {
            return false;
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    @Override
    protected void destroyProcessImpl() {
        if (shouldKillProcessSoftly() && destroyProcessGracefully()) return;
        if (shouldDestroyProcessRecursively()) myProcess.descendants().forEach(ProcessHandle::destroy);
        myProcess.destroy();
    }
}
