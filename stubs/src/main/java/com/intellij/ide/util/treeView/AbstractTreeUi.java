// Stand-in of the host platform: the nodes of a tree builder's tree. Each node's user object is the element it
// shows; updating from the root reloads the whole tree from the builder's structure.
package com.intellij.ide.util.treeView;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.util.Enumeration;

public class AbstractTreeUi {
    private final DefaultTreeModel myModel;
    private final AbstractTreeStructure myStructure;

    AbstractTreeUi(DefaultTreeModel model, AbstractTreeStructure structure) {
        myModel = model;
        myStructure = structure;
    }

    /** The node showing the element; null when none does (validateAndUpdate is not needed here). */
    public DefaultMutableTreeNode getNodeForElement(Object element, boolean validateAgainstStructure) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) myModel.getRoot();
        for (Enumeration<?> e = root.depthFirstEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            if (element != null && element.equals(node.getUserObject())) return node;
        }
        return null;
    }

    /** The element a tree node shows. */
    public Object getElementFor(Object node) {
        return node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
    }

    public void doUpdateFromRoot() {
        if (myStructure == null) return;
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(myStructure.getRootElement());
        load(root);
        myModel.setRoot(root);
    }

    private void load(DefaultMutableTreeNode node) {
        for (Object child : myStructure.getChildElements(node.getUserObject())) {
            DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
            node.add(childNode);
            load(childNode);
        }
    }
}
