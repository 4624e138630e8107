// Stand-in of the host platform: a tree node that is its own element and knows its children.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.NodeDescriptor;

public abstract class SimpleNode extends NodeDescriptor<Object> {
    public static final SimpleNode[] NO_CHILDREN = new SimpleNode[0];

    public abstract SimpleNode[] getChildren();

    @Override
    public Object getElement() {
        return this;
    }
}
