// Stand-in of the host platform: the host's hash set.
package com.intellij.util.containers;

import java.util.Collection;

public class HashSet<E> extends java.util.HashSet<E> {
    public HashSet() {
    }

    public HashSet(Collection<? extends E> collection) {
        super(collection);
    }

    public HashSet(int initialCapacity) {
        super(initialCapacity);
    }
}
