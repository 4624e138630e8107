// Stand-in of the host platform: the tree of a file chooser, over the descriptor's roots. A folder's children
// are read when its node is first expanded.
package com.intellij.openapi.fileChooser;

import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.ex.FileNodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

public class FileSystemTree implements Disposable {
    private final JTree myTree;
    private final DefaultTreeModel myModel;
    private final AbstractTreeBuilder myTreeBuilder;

    public FileSystemTree(Project project, FileChooserDescriptor descriptor, JTree tree) {
        myTree = tree;
        List<VirtualFile> roots = descriptor.getRoots();
        DefaultMutableTreeNode root;
        if (roots.size() == 1) {
            root = node(roots.get(0));
        }
        else {
            root = new DefaultMutableTreeNode();
            for (VirtualFile file : roots) root.add(node(file));
            tree.setRootVisible(false);
        }
        myModel = new DefaultTreeModel(root);
        tree.setModel(myModel);
        if (roots.size() == 1) loadChildren(root); // the tree shows its root expanded
        myTreeBuilder = new AbstractTreeBuilder(myModel, element -> element instanceof VirtualFile ? findNode((VirtualFile) element, false) : null, this::loadChildren);
        tree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) {
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                if (node.getChildCount() == 1 && ((DefaultMutableTreeNode) node.getChildAt(0)).getUserObject() == null) loadChildren(node);
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent event) {
            }
        });
    }

    private static DefaultMutableTreeNode node(VirtualFile file) {
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(new FileNodeDescriptor(new FileElement(file, file.getName())));
        if (file.isDirectory()) node.add(new DefaultMutableTreeNode()); // read on expansion
        return node;
    }

    private void loadChildren(DefaultMutableTreeNode node) {
        VirtualFile file = fileOf(node);
        if (file == null || !file.isDirectory()) return;
        node.removeAllChildren();
        // Every child is added, files included even for a folders-only descriptor, where the
        // platform filters the children through the descriptor's file visibility.
        for (VirtualFile child : file.getChildren()) node.add(node(child));
        myModel.nodeStructureChanged(node);
    }

    private static VirtualFile fileOf(Object node) {
        Object object = ((DefaultMutableTreeNode) node).getUserObject();
        return object instanceof FileNodeDescriptor ? ((FileNodeDescriptor) object).getElement().getFile() : null;
    }

    /** The node of the file, reading the folders on the way to it when load is true. */
    private DefaultMutableTreeNode findNode(VirtualFile file, boolean load) {
        for (Enumeration<?> e = ((DefaultMutableTreeNode) myModel.getRoot()).breadthFirstEnumeration(); e.hasMoreElements(); ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            VirtualFile nodeFile = fileOf(node);
            if (file.equals(nodeFile)) return node;
        }
        if (!load || file.getParent() == null) return null;
        DefaultMutableTreeNode parent = findNode(file.getParent(), true);
        if (parent == null) return null;
        myTree.expandPath(new TreePath(parent.getPath()));
        return findNode(file, false);
    }

    public JTree getTree() {
        return myTree;
    }

    public AbstractTreeBuilder getTreeBuilder() {
        return myTreeBuilder;
    }

    /** Selects the file's node, expanding the folders above it. */
    public void select(VirtualFile file) {
        DefaultMutableTreeNode node = findNode(file, true);
        if (node != null) {
            TreePath path = new TreePath(node.getPath());
            myTree.setSelectionPath(path);
            myTree.scrollPathToVisible(path);
        }
    }

    public VirtualFile[] getSelectedFiles() {
        List<VirtualFile> files = new ArrayList<>();
        TreePath[] paths = myTree.getSelectionPaths();
        if (paths != null) {
            for (TreePath path : paths) {
                VirtualFile file = fileOf(path.getLastPathComponent());
                if (file != null) files.add(file);
            }
        }
        return files.toArray(new VirtualFile[0]);
    }

    /**
     * Does nothing here, where the platform's tree releases its builder and listeners.
     */
    @Override
    public void dispose() {
    }
}
