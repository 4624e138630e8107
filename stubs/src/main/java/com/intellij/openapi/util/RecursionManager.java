// Stand-in of the host platform: runs a computation unless the same key is already being computed on this
// thread, in which case it answers null (the caller's sign of an endless recursion).
package com.intellij.openapi.util;

import java.util.HashSet;
import java.util.Set;

public class RecursionManager {
    private static final ThreadLocal<Set<Object>> ourKeysInProgress = ThreadLocal.withInitial(HashSet::new);

    public static <T> T doPreventingRecursion(Object key, boolean memoize, Computable<T> computation) {
        final Set<Object> keys = ourKeysInProgress.get();
        if (!keys.add(key)) {
            return null;
        }
        try {
            return computation.compute();
        } finally {
            keys.remove(key);
        }
    }
}
