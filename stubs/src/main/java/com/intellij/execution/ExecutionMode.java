// Stand-in of the host platform: how a process started for a result is waited for: its title, whether the user
// may cancel it, how long it may take (milliseconds, -1 for no limit) and who else hears the process.
package com.intellij.execution;

public class ExecutionMode {
    private final java.util.List<com.intellij.execution.process.ProcessListener> myListeners = new java.util.ArrayList<>();
    private final boolean myCancelable;
    private final String myTitle;
    private final int myTimeout;

    public ExecutionMode(boolean cancelable, String title, int timeout) {
        myCancelable = cancelable;
        myTitle = title;
        myTimeout = timeout;
    }

    public boolean isCancelable() {
        return myCancelable;
    }

    public String getTitle() {
        return myTitle;
    }

    public int getTimeout() {
        return myTimeout;
    }

    /** The listener hears the process the mode runs. */
    public void addProcessListener(com.intellij.execution.process.ProcessListener listener) {
        myListeners.add(listener);
    }

    public java.util.List<com.intellij.execution.process.ProcessListener> getProcessListeners() {
        return java.util.Collections.unmodifiableList(myListeners);
    }
}
