// Stand-in of the host platform: what a tree shows for one element.
package com.intellij.ide.util.treeView;

public abstract class NodeDescriptor<E> {
    public abstract E getElement();

    /** Sorts a node among its siblings: lighter first. */
    public int getWeight() {
        return 30;
    }

    /** Whether a double click expands the node rather than opening it. */
    public boolean expandOnDoubleClick() {
        return true;
    }

    private int myIndex = -1;

    /** The place the node was given among its siblings when they were made; -1 before. */
    public int getIndex() {
        return myIndex;
    }

    public void setIndex(int index) {
        myIndex = index;
    }
}
