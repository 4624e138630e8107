// Stand-in of the host platform: builds a project view's Swing tree from its structure and keeps it in step
// with the PSI. Children are loaded when their parent's node is built; nodes are sorted with the comparator.
package com.intellij.ide.projectView.impl;

import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ProjectViewPsiTreeChangeListener;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressIndicatorBase;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class ProjectTreeBuilder extends AbstractTreeBuilder implements Disposable {
    private final Project myProject;
    private final JTree myTree;
    private final DefaultTreeModel myTreeModel;
    private final ProjectViewPsiTreeChangeListener myPsiListener;
    private AbstractTreeUpdater myUpdater;

    public ProjectTreeBuilder(Project project, JTree tree, DefaultTreeModel treeModel, Comparator<NodeDescriptor> comparator,
                              ProjectAbstractTreeStructureBase treeStructure) {
        super(treeModel, element -> find((DefaultMutableTreeNode) treeModel.getRoot(), element),
              node -> loadChildren(node, treeStructure, comparator));
        myProject = project;
        myTree = tree;
        myTreeModel = treeModel;
        final DefaultMutableTreeNode root = new DefaultMutableTreeNode(treeStructure.getRootElement());
        loadChildren(root, treeStructure, comparator);
        treeModel.setRoot(root);
        myPsiListener = createPsiTreeChangeListener(project);
        PsiManager.getInstance(project).addPsiTreeChangeListener(myPsiListener);
    }

    private static void loadChildren(DefaultMutableTreeNode node, ProjectAbstractTreeStructureBase structure,
                                     Comparator<NodeDescriptor> comparator) {
        node.removeAllChildren();
        final List<Object> children = new ArrayList<>(Arrays.asList(structure.getChildElements(node.getUserObject())));
        if (comparator != null) children.sort((a, b) -> comparator.compare((NodeDescriptor) a, (NodeDescriptor) b));
        for (Object child : children) {
            final DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
            node.add(childNode);
            // The recursion reaches every level at once, so the whole tree is built up front,
            // where the platform's builder loads a node's children only when it is expanded.
            loadChildren(childNode, structure, comparator);
        }
    }

    /** The node of the tree node or of the tree node's value equal to the element. */
    private static DefaultMutableTreeNode find(DefaultMutableTreeNode root, Object element) {
        for (Enumeration<?> e = root.breadthFirstEnumeration(); e.hasMoreElements(); ) {
            final DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            final Object object = node.getUserObject();
            if (object.equals(element) || object instanceof AbstractTreeNode && element.equals(((AbstractTreeNode<?>) object).getValue())) {
                return node;
            }
        }
        return null;
    }

    /** Selects the node of the element, else the deepest node that contains the file. */
    public ActionCallback select(Object element, VirtualFile file, boolean requestFocus) {
        // This select finishes at once and returns DONE or REJECTED, unlike the platform's
        // builder, whose callback completes later, once the tree has been built out to the node.
        DefaultMutableTreeNode node = element == null ? null : find((DefaultMutableTreeNode) myTreeModel.getRoot(), element);
        if (node == null && file != null) {
            for (Enumeration<?> e = ((DefaultMutableTreeNode) myTreeModel.getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); ) {
                final DefaultMutableTreeNode candidate = (DefaultMutableTreeNode) e.nextElement();
                if (candidate.getUserObject() instanceof ProjectViewNode && ((ProjectViewNode<?>) candidate.getUserObject()).contains(file)) {
                    node = candidate;
                }
            }
        }
        if (node == null) return ActionCallback.REJECTED;
        final TreePath path = new TreePath(node.getPath());
        myTree.setSelectionPath(path);
        myTree.scrollPathToVisible(path);
        if (requestFocus) myTree.requestFocusInWindow();
        return ActionCallback.DONE;
    }

    protected ProgressIndicator createProgressIndicator() {
        return new ProgressIndicatorBase();
    }

    protected ProjectViewPsiTreeChangeListener createPsiTreeChangeListener(Project project) {
        return new ProjectTreeBuilderPsiListener(project);
    }

    public AbstractTreeUpdater getUpdater() {
        if (myUpdater == null) myUpdater = new AbstractTreeUpdater(this);
        return myUpdater;
    }

    /** The updater the PSI changes go to; the pane that made the builder gives it its own. */
    public void setUpdater(AbstractTreeUpdater updater) {
        myUpdater = updater;
    }

    public JTree getTree() {
        return myTree;
    }

    @Override
    public void dispose() {
        PsiManager.getInstance(myProject).removePsiTreeChangeListener(myPsiListener);
    }

    /** Updates the builder's tree where the PSI changed. */
    protected class ProjectTreeBuilderPsiListener extends ProjectViewPsiTreeChangeListener {
        public ProjectTreeBuilderPsiListener(Project project) {
            super(project);
        }

        @Override
        protected AbstractTreeUpdater getUpdater() {
            return ProjectTreeBuilder.this.getUpdater();
        }
    }
}
