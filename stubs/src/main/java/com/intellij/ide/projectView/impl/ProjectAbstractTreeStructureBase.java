// Stand-in of the host platform: the structure of a project view's tree: its root and the children of its nodes.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class ProjectAbstractTreeStructureBase {
    protected final Project myProject;

    protected ProjectAbstractTreeStructureBase(Project project) {
        myProject = project;
    }

    public abstract Object getRootElement();

    /** The children of a node, none for a node that has none. */
    public Object[] getChildElements(Object element) {
        final Collection<? extends AbstractTreeNode> children = ((AbstractTreeNode<?>) element).getChildren();
        return children == null ? new Object[0] : children.toArray();
    }
}
