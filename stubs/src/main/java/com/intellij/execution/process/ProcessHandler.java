// Stand-in of the host platform: controls a running process and tells listeners about its output and end.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class ProcessHandler {
    private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
    private final CountDownLatch myTerminated = new CountDownLatch(1);
    private volatile boolean myStarted;
    private volatile boolean myTerminating;
    private volatile Integer myExitCode;

    protected abstract void destroyProcessImpl();

    protected abstract void detachProcessImpl();

    public abstract boolean detachIsDefault();

    public abstract OutputStream getProcessInput();

    public void startNotify() {
        myStarted = true;
        for (ProcessListener listener : myListeners) listener.startNotified(new ProcessEvent(this));
    }

    public boolean isStartNotified() {
        return myStarted;
    }

    /**
     * Acts at once, even before startNotify, while the platform holds destroying back until start
     * has been notified.
     */
    public void destroyProcess() {
        if (isProcessTerminating() || isProcessTerminated()) return;
        myTerminating = true;
        for (ProcessListener listener : myListeners) listener.processWillTerminate(new ProcessEvent(this), true);
        destroyProcessImpl();
    }

    /**
     * Has no check for a handler that is already terminating or terminated, unlike destroyProcess
     * and unlike the platform's, which acts only while the process still runs.
     */
    public void detachProcess() {
        myTerminating = true;
        for (ProcessListener listener : myListeners) listener.processWillTerminate(new ProcessEvent(this), false);
        detachProcessImpl();
    }

    public boolean isProcessTerminating() {
        return myTerminating && !isProcessTerminated();
    }

    public boolean isProcessTerminated() {
        return myTerminated.getCount() == 0;
    }

    public Integer getExitCode() {
        return myExitCode;
    }

    public void addProcessListener(ProcessListener listener) {
        myListeners.add(listener);
    }

    public void removeProcessListener(ProcessListener listener) {
        myListeners.remove(listener);
    }

    public void notifyTextAvailable(String text, Key outputType) {
        for (ProcessListener listener : myListeners) listener.onTextAvailable(new ProcessEvent(this, text), outputType);
    }

    protected void notifyProcessTerminated(int exitCode) {
        myExitCode = exitCode;
        for (ProcessListener listener : myListeners) listener.processTerminated(new ProcessEvent(this, exitCode));
        myTerminated.countDown();
    }

    protected void notifyProcessDetached() {
        notifyProcessTerminated(0);
    }

    public void waitFor() {
        try {
            myTerminated.await();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public boolean waitFor(long timeoutInMilliseconds) {
        try {
            return myTerminated.await(timeoutInMilliseconds, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
