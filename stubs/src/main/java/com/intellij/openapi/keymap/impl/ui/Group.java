// Stand-in of the host platform: a named group of the keymap tree; its children are action ids (strings) and
// groups, in the order they were added.
package com.intellij.openapi.keymap.impl.ui;

import com.intellij.openapi.keymap.KeymapGroup;

import java.util.ArrayList;
import java.util.List;

public class Group implements KeymapGroup {
    private final String myName;
    private final List<Object> myChildren = new ArrayList<>();

    public Group(String name) {
        myName = name;
    }

    public String getName() {
        return myName;
    }

    @Override
    public void addActionId(String id) {
        myChildren.add(id);
    }

    @Override
    public void addGroup(KeymapGroup group) {
        myChildren.add(group);
    }

    public List<Object> getChildren() {
        return myChildren;
    }

    public int getSize() {
        return myChildren.size();
    }
}
