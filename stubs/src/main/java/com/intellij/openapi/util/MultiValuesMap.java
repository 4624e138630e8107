// Stand-in of the host platform: a map from a key to a set of values (in the order they were put); a key
// without values has no entry.
package com.intellij.openapi.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MultiValuesMap<K, V> {
    private final Map<K, Collection<V>> myBaseMap = new LinkedHashMap<>();

    public void put(K key, V value) {
        myBaseMap.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    /** The values of the key, or null if it has none; the collection is the map's own. */
    public Collection<V> get(K key) {
        return myBaseMap.get(key);
    }

    public Set<K> keySet() {
        return myBaseMap.keySet();
    }

    public void remove(K key, V value) {
        Collection<V> values = myBaseMap.get(key);
        if (values == null) return;
        values.remove(value);
        if (values.isEmpty()) myBaseMap.remove(key);
    }

    public Collection<V> removeAll(K key) {
        return myBaseMap.remove(key);
    }

    public void clear() {
        myBaseMap.clear();
    }

    public boolean isEmpty() {
        return myBaseMap.isEmpty();
    }
}
