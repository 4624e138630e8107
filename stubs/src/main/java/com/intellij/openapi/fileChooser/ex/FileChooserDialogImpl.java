// Stand-in of the host platform: the file chooser dialog: a title pane, a tree of the descriptor's roots with
// an optional extra toolbar above it, and OK, Cancel and Help actions (made in createDefaultActions).
package com.intellij.openapi.fileChooser.ex;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileSystemTree;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.treeStructure.Tree;

import javax.swing.*;
import java.awt.BorderLayout;

public class FileChooserDialogImpl extends DialogWrapper {
    protected final FileChooserDescriptor myChooserDescriptor;
    protected FileSystemTree myFileSystemTree;
    protected final Disposable myDisposable = () -> {};
    // The dialog's own actions; createDefaultActions may replace them.
    protected Action myOKAction;
    protected Action myCancelAction;
    protected Action myHelpAction;

    public FileChooserDialogImpl(FileChooserDescriptor descriptor, Project project) {
        super(project, true);
        myChooserDescriptor = descriptor;
        setTitle(descriptor.getTitle());
        createDefaultActions();
    }

    protected void createDefaultActions() {
        myOKAction = super.getOKAction();
        myCancelAction = super.getCancelAction();
        myHelpAction = new AbstractAction("Help") {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
            }
        };
        // Help always stays disabled and does nothing here, where the platform's dialog can show a
        // help topic.
        myHelpAction.setEnabled(false);
    }

    @Override
    public Action getOKAction() {
        return myOKAction;
    }

    @Override
    public Action getCancelAction() {
        return myCancelAction;
    }

    protected JComponent createTitlePane() {
        String description = myChooserDescriptor.getDescription();
        return new JLabel(description != null ? description : myChooserDescriptor.getTitle());
    }

    @Override
    protected JComponent createCenterPanel() {
        // Only the tree and an optional extra toolbar are built, where the platform's chooser also
        // has a path field and its own toolbar of file actions.
        JPanel panel = new JPanel(new BorderLayout());
        JTree tree = createTree();
        JPanel toolbar = createExtraToolbarPanel();
        if (toolbar != null) panel.add(toolbar, BorderLayout.NORTH);
        panel.add(new JScrollPane(tree), BorderLayout.CENTER);
        return panel;
    }

    protected JPanel createExtraToolbarPanel() {
        return null;
    }

    protected JTree createTree() {
        myFileSystemTree = new FileSystemTree(getProject(), myChooserDescriptor, createInternalTree());
        Disposer.register(myDisposable, myFileSystemTree);
        return myFileSystemTree.getTree();
    }

    protected Tree createInternalTree() {
        return new Tree();
    }

    protected void restoreSelection(VirtualFile toSelect) {
        if (toSelect != null && myFileSystemTree != null) myFileSystemTree.select(toSelect);
    }

    @Override
    public void dispose() {
        Disposer.dispose(myDisposable);
        super.dispose();
    }
}
