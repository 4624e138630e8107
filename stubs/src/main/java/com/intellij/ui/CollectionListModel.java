// Stand-in of the host platform: a Swing list model over a copy of a collection.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CollectionListModel<T> extends AbstractListModel<T> {
    private final List<T> myItems;

    public CollectionListModel(Collection<? extends T> items) {
        myItems = new ArrayList<>(items);
    }

    @Override
    public int getSize() {
        return myItems.size();
    }

    @Override
    public T getElementAt(int index) {
        return myItems.get(index);
    }
}
