package com.intellij.ide.license.callback;

/**
 * What a scheduled licence task does when the user cancels it.
 */
public abstract class CancelCallback {
    public abstract void cancel();

    /** Whether cancelling means the program has to shut down. */
    public boolean cancelMeansShutdown() {
        return false;
    }
}
