// Stand-in of the host platform: a project view pane whose tree is built from a tree structure of PSI based nodes
// and kept up to date by a builder and its updater.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

public abstract class AbstractProjectViewPSIPane extends AbstractProjectViewPane {
    private ProjectAbstractTreeStructureBase myTreeStructure;
    private AbstractTreeBuilder myTreeBuilder;
    private AbstractTreeUpdater myTreeUpdater;

    protected AbstractProjectViewPSIPane(Project project) {
        super(project);
    }

    protected abstract ProjectAbstractTreeStructureBase createStructure();

    protected abstract JTree createTree(DefaultTreeModel treeModel);

    protected abstract AbstractTreeBuilder createBuilder(DefaultTreeModel treeModel);

    protected abstract AbstractTreeUpdater createTreeUpdater(AbstractTreeBuilder treeBuilder);

    /** Builds the tree: the structure first, then the tree, its builder and the builder's updater. */
    @Override
    public JComponent createComponent() {
        final DefaultTreeModel treeModel = new DefaultTreeModel(null);
        myTreeStructure = createStructure();
        myTree = createTree(treeModel);
        myTreeBuilder = createBuilder(treeModel);
        myTreeUpdater = createTreeUpdater(myTreeBuilder);
        if (myTreeBuilder instanceof ProjectTreeBuilder) ((ProjectTreeBuilder) myTreeBuilder).setUpdater(myTreeUpdater);
        return new JScrollPane(myTree);
    }

    public ProjectAbstractTreeStructureBase getTreeStructure() {
        return myTreeStructure;
    }

    public AbstractTreeBuilder getTreeBuilder() {
        return myTreeBuilder;
    }

    public AbstractTreeUpdater getTreeUpdater() {
        return myTreeUpdater;
    }
}
