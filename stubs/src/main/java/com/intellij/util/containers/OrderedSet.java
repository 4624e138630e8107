// Stand-in of the host platform: a set that keeps its elements in the order they were first added.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.LinkedHashSet;

public class OrderedSet<T> extends LinkedHashSet<T> {
    public OrderedSet() {
    }

    public OrderedSet(Collection<? extends T> elements) {
        super(elements);
    }
}
