// Stand-in of the host platform: a search whose results are a collection.
package com.intellij.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CollectionQuery<T> implements Query<T> {
    private final Collection<T> myCollection;

    public CollectionQuery(Collection<T> collection) {
        myCollection = collection;
    }

    @Override
    public Collection<T> findAll() {
        return new ArrayList<T>(myCollection);
    }

    @Override
    public T findFirst() {
        final Iterator<T> iterator = myCollection.iterator();
        return iterator.hasNext() ? iterator.next() : null;
    }
}
