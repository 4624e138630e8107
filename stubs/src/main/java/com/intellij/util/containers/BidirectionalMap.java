// Stand-in of the host platform: a map that also finds the keys of a value.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BidirectionalMap<K, V> {
    private final Map<K, V> myKeyToValue = new HashMap<>();
    private final Map<V, List<K>> myValueToKeys = new HashMap<>();

    public V put(K key, V value) {
        final V old = myKeyToValue.put(key, value);
        if (old != null) {
            final List<K> keys = myValueToKeys.get(old);
            keys.remove(key);
            if (keys.isEmpty()) myValueToKeys.remove(old);
        }
        myValueToKeys.computeIfAbsent(value, v -> new ArrayList<>()).add(key);
        return old;
    }

    public V get(K key) {
        return myKeyToValue.get(key);
    }

    /** The keys that map to the value, or null when none does. */
    public List<K> getKeysByValue(V value) {
        final List<K> keys = myValueToKeys.get(value);
        return keys == null ? null : Collections.unmodifiableList(keys);
    }
}
