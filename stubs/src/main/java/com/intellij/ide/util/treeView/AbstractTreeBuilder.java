// Stand-in of the host platform: keeps a tree's nodes in step with its elements. Updating from an element
// (at once, on the calling thread) repaints its node and the nodes below it; with updateStructure it first
// reloads the node's children.
package com.intellij.ide.util.treeView;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.Enumeration;
import java.util.function.Function;

public class AbstractTreeBuilder implements com.intellij.openapi.Disposable {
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

    private javax.swing.JTree myTree;
    private AbstractTreeStructure myTreeStructure;
    private AbstractTreeUi myUi;

    /** A builder showing the structure's elements in the tree; nothing is loaded until an update. */
    public AbstractTreeBuilder(javax.swing.JTree tree, DefaultTreeModel treeModel, AbstractTreeStructure treeStructure,
                               java.util.Comparator<?> comparator) {
        this(treeModel, element -> null, node -> { });
        myTree = tree;
        myTreeStructure = treeStructure;
        myUi = new AbstractTreeUi(treeModel, treeStructure);
    }

    public javax.swing.JTree getTree() {
        return myTree;
    }

    /** The structure; null once the builder is disposed. */
    public AbstractTreeStructure getTreeStructure() {
        return myTreeStructure;
    }

    public AbstractTreeUi getUi() {
        return myUi;
    }

    /** Reloads the tree from the root at once; the callback is done when it returns. */
    public com.intellij.openapi.util.ActionCallback queueUpdate() {
        if (myUi != null) myUi.doUpdateFromRoot();
        com.intellij.openapi.util.ActionCallback callback = new com.intellij.openapi.util.ActionCallback();
        callback.setDone();
        return callback;
    }

    @Override
    public void dispose() {
        myTreeStructure = null;
    }
}
