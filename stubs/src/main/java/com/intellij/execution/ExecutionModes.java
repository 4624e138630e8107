// Stand-in of the host platform: how a process started for a result is waited for.
package com.intellij.execution;

public class ExecutionModes {
    private ExecutionModes() {
    }

    /** The process is run and waited for on the calling thread (timeout in milliseconds, -1 for none). */
    public static class SameThreadMode extends ExecutionMode {
        public SameThreadMode(boolean cancelable, String title, int timeout) {
            super(cancelable, title, timeout);
        }
    }
}
