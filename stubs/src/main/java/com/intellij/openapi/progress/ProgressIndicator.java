// Stand-in of the host platform: the progress of a running task, which the user may cancel.
package com.intellij.openapi.progress;

public interface ProgressIndicator {
    void setText(String text);

    String getText();

    void setFraction(double fraction);

    void cancel();

    boolean isCanceled();

    /** Throws ProcessCanceledException once the task is cancelled. */
    void checkCanceled();
}
