// Stand-in of the host platform: a map from a key to a collection of values.
package com.intellij.util.containers;

import java.util.*;

public class MultiMap<K, V> {
    private final Map<K, Collection<V>> myMap = new LinkedHashMap<>();

    /** The values under the key; an empty collection when there are none. */
    public Collection<V> get(K key) {
        Collection<V> values = myMap.get(key);
        return values == null ? Collections.emptyList() : values;
    }

    public void putValue(K key, V value) {
        myMap.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public boolean remove(K key, V value) {
        Collection<V> values = myMap.get(key);
        if (values == null || !values.remove(value)) return false;
        if (values.isEmpty()) myMap.remove(key);
        return true;
    }

    public boolean isEmpty() {
        return myMap.isEmpty();
    }

    /** All values, key by key. */
    public Collection<V> values() {
        final List<V> result = new ArrayList<>();
        for (Collection<V> values : myMap.values()) result.addAll(values);
        return result;
    }
}
