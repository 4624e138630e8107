// Stand-in of the host platform: a tree structure of simple nodes, each giving its own children.
package com.intellij.ui.treeStructure;

import com.intellij.ide.util.treeView.AbstractTreeStructure;

public abstract class SimpleTreeStructure extends AbstractTreeStructure {
    @Override
    public Object[] getChildElements(Object element) {
        return ((SimpleNode) element).getChildren();
    }

    public static class Impl extends SimpleTreeStructure {
        private final SimpleNode myRoot;

        public Impl(SimpleNode root) {
            myRoot = root;
        }

        @Override
        public Object getRootElement() {
            return myRoot;
        }
    }
}
