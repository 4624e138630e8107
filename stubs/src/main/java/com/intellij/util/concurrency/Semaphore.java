// Stand-in of the host platform: a count of pending work; waitFor returns when every down has had its up.
package com.intellij.util.concurrency;

public class Semaphore {
    private int myCount;

    public synchronized void down() {
        myCount++;
    }

    public synchronized void up() {
        if (myCount > 0) myCount--;
        notifyAll();
    }

    public synchronized void waitFor() {
        while (myCount > 0) {
            try {
                wait();
            }
            catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
