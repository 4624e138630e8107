// Stand-in of the host platform: takes the write lock; the stand-in runs everything on one thread, so the lock is
// only counted while held.
package com.intellij.openapi.application;

public final class WriteAction {
    private static int ourDepth;

    private WriteAction() {
    }

    public static AccessToken start() {
        ourDepth++;
        return new AccessToken() {
            private boolean myFinished;

            @Override
            public void finish() {
                if (!myFinished) {
                    myFinished = true;
                    ourDepth--;
                }
            }
        };
    }

    /** Whether a started write action has not finished yet. */
    public static boolean isHeld() {
        return ourDepth > 0;
    }
}
