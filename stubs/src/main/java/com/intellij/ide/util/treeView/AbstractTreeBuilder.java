// Stand-in of the host platform: keeps a tree's nodes in step with its elements. Updating from an element
// (at once, on the calling thread) repaints its node and the nodes below it; with updateStructure it first
// reloads the node's children.
package com.intellij.ide.util.treeView;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.Enumeration;
import java.util.function.Function;

public class AbstractTreeBuilder {
    private final DefaultTreeModel myModel;
    private final Function<Object, DefaultMutableTreeNode> myNodeFinder;
    private final java.util.function.Consumer<DefaultMutableTreeNode> myChildrenLoader;

    public AbstractTreeBuilder(DefaultTreeModel model, Function<Object, DefaultMutableTreeNode> nodeFinder,
                               java.util.function.Consumer<DefaultMutableTreeNode> childrenLoader) {
        myModel = model;
        myNodeFinder = nodeFinder;
        myChildrenLoader = childrenLoader;
    }

    public void queueUpdateFrom(Object element, boolean forceResort) {
        queueUpdateFrom(element, forceResort, false);
    }

    public void queueUpdateFrom(Object element, boolean forceResort, boolean updateStructure) {
        DefaultMutableTreeNode node = myNodeFinder.apply(element);
        if (node == null) return;
        if (updateStructure) {
            myChildrenLoader.accept(node);
            myModel.nodeStructureChanged(node);
        }
        for (Enumeration<?> e = node.depthFirstEnumeration(); e.hasMoreElements(); ) {
            myModel.nodeChanged((DefaultMutableTreeNode) e.nextElement());
        }
    }
}
