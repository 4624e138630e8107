// Stand-in of the host platform: the tree of disposables. Disposing a parent first disposes what was
// registered under it.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Disposer {
    private static final Map<Disposable, List<Disposable>> ourChildren = Collections.synchronizedMap(new IdentityHashMap<>());

    public static void register(Disposable parent, Disposable child) {
        ourChildren.computeIfAbsent(parent, p -> new ArrayList<>()).add(child);
    }

    public static void dispose(Disposable disposable) {
        List<Disposable> children = ourChildren.remove(disposable);
        if (children != null) {
            for (int i = children.size() - 1; i >= 0; i--) dispose(children.get(i));
        }
        disposable.dispose();
    }

    /** A new disposable with nothing of its own to release, to be a parent of others. */
    public static Disposable newDisposable() {
        return () -> { };
    }
}
