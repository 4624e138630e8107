// Stand-in of the host platform: a modification tracker its owner bumps by hand.
package com.intellij.openapi.util;

import java.util.concurrent.atomic.AtomicLong;

public class SimpleModificationTracker implements ModificationTracker {
    private final AtomicLong myCount = new AtomicLong();

    @Override
    public long getModificationCount() {
        return myCount.get();
    }

    public void incModificationCount() {
        myCount.incrementAndGet();
    }
}
