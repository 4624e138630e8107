// Stand-in of the host platform: the progress of the task the calling thread runs, so long work can stop when it is cancelled.
package com.intellij.openapi.progress;

public class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager();
    private final ThreadLocal<ProgressIndicator> myIndicator = new ThreadLocal<>();

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    /** Throws ProcessCanceledException when the task of the calling thread was cancelled. */
    public static void checkCanceled() {
        final ProgressIndicator indicator = getInstance().getProgressIndicator();
        if (indicator != null) indicator.checkCanceled();
    }

    /** The indicator of the task the calling thread runs, null outside of one. */
    public ProgressIndicator getProgressIndicator() {
        return myIndicator.get();
    }

    /** Runs the process on the calling thread under the indicator. */
    public void runProcess(Runnable process, ProgressIndicator indicator) {
        final ProgressIndicator old = myIndicator.get();
        myIndicator.set(indicator);
        try {
            process.run();
        }
        finally {
            myIndicator.set(old);
        }
    }

    /** Runs the task under a new indicator: a background task on a thread of its own, any other on the calling thread. */
    public void run(Task task) {
        final ProgressIndicatorBase indicator = new ProgressIndicatorBase();
        indicator.setText(task.getTitle());
        final Runnable process = () -> {
            runProcess(() -> task.run(indicator), indicator);
            task.onSuccess();
        };
        if (task instanceof Task.Backgroundable) {
            final Thread thread = new Thread(process, task.getTitle());
            thread.setDaemon(true);
            thread.start();
        }
        else {
            process.run();
        }
    }
}
