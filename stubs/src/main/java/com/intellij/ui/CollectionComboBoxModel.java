// Stand-in of the host platform: a combo box model over a list.
package com.intellij.ui;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import java.util.List;

public class CollectionComboBoxModel<T> extends AbstractListModel<T> implements ComboBoxModel<T> {
    private final List<T> myItems;
    private Object mySelection;

    public CollectionComboBoxModel(List<T> items, Object selection) {
        myItems = items;
        mySelection = selection;
    }

    @Override
    public int getSize() {
        return myItems.size();
    }

    @Override
    public T getElementAt(int index) {
        return myItems.get(index);
    }

    @Override
    public void setSelectedItem(Object item) {
        mySelection = item;
        fireContentsChanged(this, -1, -1);
    }

    @Override
    public Object getSelectedItem() {
        return mySelection;
    }

    /**
     * Gives out the backing list itself, whereas the platform's model returns an unmodifiable view
     * of its items.
     */
    public List<T> getItems() {
        return myItems;
    }
}
