// Stand-in of the host platform: the outcome of an action that may finish later; the stand-in's actions finish at once.
package com.intellij.openapi.util;

import java.util.ArrayList;
import java.util.List;

public class ActionCallback {
    public static final ActionCallback DONE = new ActionCallback(true, false);
    public static final ActionCallback REJECTED = new ActionCallback(false, true);

    private boolean myDone;
    private boolean myRejected;
    private final List<Runnable> myWhenDone = new ArrayList<>();

    public ActionCallback() {
    }

    private ActionCallback(boolean done, boolean rejected) {
        myDone = done;
        myRejected = rejected;
    }

    public boolean isDone() {
        return myDone;
    }

    public boolean isRejected() {
        return myRejected;
    }

    public ActionCallback setDone() {
        myDone = true;
        for (Runnable runnable : myWhenDone) runnable.run();
        myWhenDone.clear();
        return this;
    }

    public ActionCallback doWhenDone(Runnable runnable) {
        if (myDone) runnable.run();
        else myWhenDone.add(runnable);
        return this;
    }
}
