// Stand-in of the host platform: a node of a tree built on demand from a value.
package com.intellij.ide.util.treeView;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.openapi.project.Project;

import java.util.Collection;

public abstract class AbstractTreeNode<T> extends NodeDescriptor<AbstractTreeNode<T>> {
    protected final Project myProject;
    private T myValue;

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

    /** Replaces the node's value; a node whose element is gone clears it. */
    public void setValue(T value) {
        myValue = value;
    }

    /** Whether the tree shows the node as expandable before its children are built. */
    public boolean isAlwaysShowPlus() {
        return false;
    }

    /** Orders nodes of one kind when the view sorts by type; null sorts by name alone. */
    public Comparable getTypeSortKey() {
        return null;
    }

    /** Orders nodes among their siblings; null sorts by name. */
    public Comparable getSortKey() {
        return null;
    }
}
