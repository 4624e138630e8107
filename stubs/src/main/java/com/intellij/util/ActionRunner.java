// Stand-in of the host platform: runs work that may throw inside read or write actions.
package com.intellij.util;

public class ActionRunner {
    public interface InterruptibleRunnable {
        void run() throws Exception;
    }
}
