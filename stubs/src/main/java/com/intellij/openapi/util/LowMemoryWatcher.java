// Stand-in of the host platform: runs the registered tasks when the JVM's heap is nearly full (past 95% of
// the tenured pool after a collection), until their parent is disposed.
package com.intellij.openapi.util;

import com.intellij.openapi.Disposable;

import javax.management.NotificationEmitter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LowMemoryWatcher {
    private static final List<Runnable> ourTasks = new CopyOnWriteArrayList<>();

    static {
        for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
            if (pool.getType() == MemoryType.HEAP && pool.isCollectionUsageThresholdSupported() && pool.getUsage().getMax() > 0) {
                pool.setCollectionUsageThreshold((long) (pool.getUsage().getMax() * 0.95));
            }
        }
        ((NotificationEmitter) ManagementFactory.getMemoryMXBean()).addNotificationListener((notification, handback) -> {
            if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED.equals(notification.getType())) {
                for (Runnable task : ourTasks) task.run();
            }
        }, null, null);
    }

    private LowMemoryWatcher() {
    }

    public static void register(Runnable task, Disposable parentDisposable) {
        ourTasks.add(task);
        com.intellij.openapi.util.Disposer.register(parentDisposable, () -> ourTasks.remove(task));
    }
}
