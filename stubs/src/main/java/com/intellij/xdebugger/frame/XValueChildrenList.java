// Stand-in of the host platform: named values added to a node of the debugger's variables tree.
package com.intellij.xdebugger.frame;

import java.util.ArrayList;
import java.util.List;

public class XValueChildrenList {
    private final List<String> myNames = new ArrayList<>();
    private final List<XValue> myValues = new ArrayList<>();

    public void add(String name, XValue value) {
        myNames.add(name);
        myValues.add(value);
    }

    public int size() {
        return myNames.size();
    }

    public String getName(int i) {
        return myNames.get(i);
    }

    public XValue getValue(int i) {
        return myValues.get(i);
    }

    private final List<XValueGroup> myBottomGroups = new ArrayList<>();

    /** A list holding only a group, shown under the node's other children. */
    public static XValueChildrenList bottomGroup(XValueGroup group) {
        final XValueChildrenList list = new XValueChildrenList();
        list.addBottomGroup(group);
        return list;
    }

    public void addBottomGroup(XValueGroup group) {
        myBottomGroups.add(group);
    }

    public List<XValueGroup> getBottomGroups() {
        return myBottomGroups;
    }
}
