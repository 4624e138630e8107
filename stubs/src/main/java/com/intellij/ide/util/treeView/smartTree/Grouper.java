// Stand-in of the host platform: puts a structure view node's children into groups while it is on.
package com.intellij.ide.util.treeView.smartTree;

import com.intellij.ide.util.treeView.AbstractTreeNode;

import java.util.Collection;

public interface Grouper extends TreeAction {
    Grouper[] EMPTY_ARRAY = new Grouper[0];

    Collection<Group> group(AbstractTreeNode parent, Collection<TreeElement> children);
}
