// Stand-in of the host platform: the nodes of a hierarchy tree, from its root; each node's children are built
// when first asked for and kept.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.AbstractTreeStructure;
import com.intellij.openapi.project.Project;

import java.util.HashMap;
import java.util.Map;

public abstract class HierarchyTreeStructure extends AbstractTreeStructure {
    protected final Project myProject;
    protected HierarchyNodeDescriptor myBaseDescriptor;
    protected HierarchyNodeDescriptor myRoot;
    private final Map<Object, Object[]> myChildren = new HashMap<>();

    protected HierarchyTreeStructure(Project project, HierarchyNodeDescriptor baseDescriptor) {
        myProject = project;
        myBaseDescriptor = baseDescriptor;
        myRoot = baseDescriptor;
    }

    protected abstract Object[] buildChildren(HierarchyNodeDescriptor descriptor);

    public HierarchyNodeDescriptor getBaseDescriptor() {
        return myBaseDescriptor;
    }

    protected void setBaseElement(HierarchyNodeDescriptor baseDescriptor) {
        // The root stays as it was; the platform also moves the root up to the base's topmost
        // parent descriptor.
        myBaseDescriptor = baseDescriptor;
    }

    @Override
    public Object getRootElement() {
        return myRoot;
    }

    @Override
    public Object[] getChildElements(Object element) {
        Object[] children = myChildren.get(element);
        if (children == null) {
            // Built even for a node whose element is no longer valid, where the platform gives
            // such a node no children.
            children = element instanceof HierarchyNodeDescriptor ? buildChildren((HierarchyNodeDescriptor) element) : new Object[0];
            for (int i = 0; i < children.length; i++) {
                if (children[i] instanceof com.intellij.ide.util.treeView.NodeDescriptor) {
                    ((com.intellij.ide.util.treeView.NodeDescriptor) children[i]).setIndex(i);
                }
            }
            myChildren.put(element, children);
        }
        return children;
    }
}
