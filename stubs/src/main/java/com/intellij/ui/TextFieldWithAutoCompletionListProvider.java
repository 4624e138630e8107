// Stand-in of the host platform: the items a completing text field offers, each under its lookup string.
package com.intellij.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class TextFieldWithAutoCompletionListProvider<T> {
    private final List<T> myItems = new ArrayList<>();

    protected TextFieldWithAutoCompletionListProvider(Collection<T> variants) {
        if (variants != null) myItems.addAll(variants);
    }

    public void setItems(Collection<T> items) {
        myItems.clear();
        if (items != null) myItems.addAll(items);
    }

    public List<T> getItems() {
        return new ArrayList<>(myItems);
    }

    public List<String> getLookupStrings() {
        List<String> result = new ArrayList<>();
        for (T item : myItems) result.add(getLookupString(item));
        return result;
    }

    protected abstract String getLookupString(T item);
}
