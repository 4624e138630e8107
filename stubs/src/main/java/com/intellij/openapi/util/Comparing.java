// Stand-in of the host platform: null-safe comparisons.
package com.intellij.openapi.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class Comparing {
    public static boolean strEqual(String s1, String s2) {
        return s1 == null ? s2 == null : s1.equals(s2);
    }

    public static boolean equal(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    /** True when both hold the same elements, each as many times, in any order. */
    public static <T> boolean haveEqualElements(Collection<? extends T> c1, Collection<? extends T> c2) {
        if (c1 == null || c2 == null) return c1 == c2;
        if (c1.size() != c2.size()) return false;
        final Map<T, Integer> counts = new HashMap<>();
        for (T t : c1) counts.merge(t, 1, Integer::sum);
        for (T t : c2) {
            final Integer count = counts.get(t);
            if (count == null) return false;
            if (count == 1) counts.remove(t);
            else counts.put(t, count - 1);
        }
        return counts.isEmpty();
    }
}
