// Stand-in of the host platform: counts how often each feature of the program is used.
package com.intellij.featureStatistics;

import java.util.HashMap;
import java.util.Map;

public class FeatureUsageTracker {
    private static final FeatureUsageTracker INSTANCE = new FeatureUsageTracker();
    private final Map<String, Integer> myUseCounts = new HashMap<>();

    public static FeatureUsageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void triggerFeatureUsed(String featureId) {
        myUseCounts.merge(featureId, 1, Integer::sum);
    }

    public synchronized int getUseCount(String featureId) {
        return myUseCounts.getOrDefault(featureId, 0);
    }
}
