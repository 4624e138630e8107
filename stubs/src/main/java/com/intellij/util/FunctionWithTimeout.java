// Stand-in of the host platform: computes a value on a pooled thread and gives what is there when the time
// is up.
package com.intellij.util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class FunctionWithTimeout<T> {
    /** Fills the given value; it is handed back as far as filled when the time is up. */
    protected abstract void updateValue(T result);

    public T calculate(long timeoutMillis, T initialValue) {
        CountDownLatch done = new CountDownLatch(1);
        Thread thread = new Thread(() -> {
            try {
                updateValue(initialValue);
            }
            finally {
                done.countDown();
            }
        }, "FunctionWithTimeout");
        thread.setDaemon(true);
        thread.start();
        try {
            done.await(timeoutMillis, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return initialValue;
    }
}
