// Stand-in of the host platform: a node of a tree built on demand from a value.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> extends NodeDescriptor<AbstractTreeNode<T>> {
    private final Project myProject;
    private final T myValue;

    protected AbstractTreeNode(Project project, T value) {
        myProject = project;
        myValue = value;
    }

    public Project getProject() {
        return myProject;
    }

    public T getValue() {
        return myValue;
    }

    @Override
    public AbstractTreeNode<T> getElement() {
        return this;
    }

    public abstract Collection<? extends AbstractTreeNode> getChildren();

    protected abstract void update(PresentationData presentation);

    /** Builds the node's presentation afresh. */
    public PresentationData getPresentation() {
        PresentationData presentation = new PresentationData();
        update(presentation);
        return presentation;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && java.util.Objects.equals(((AbstractTreeNode<?>) o).myValue, myValue);
    }

    @Override
    public int hashCode() {
        return myValue == null ? 0 : myValue.hashCode();
    }
}
