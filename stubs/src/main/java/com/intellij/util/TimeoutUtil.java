// Stand-in of the host platform: sleeping without the interrupted check.
package com.intellij.util;

public class TimeoutUtil {
    /** Sleeps for the milliseconds; an interrupt ends the sleep early and stays set. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
