// Stand-in of the host platform: a node of the project view, which can tell whether a file lies under it.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class ProjectViewNode<T> extends AbstractTreeNode<T> {
    private final ViewSettings mySettings;

    protected ProjectViewNode(Project project, T value, ViewSettings viewSettings) {
        super(project, value);
        mySettings = viewSettings;
    }

    public ViewSettings getSettings() {
        return mySettings;
    }

    public abstract boolean contains(VirtualFile file);

    /** Whether one of the node's children (or, deeply, their children) contains the file. */
    protected boolean someChildContainsFile(VirtualFile file, boolean optimizeByCheckingFileRootsFirst) {
        for (AbstractTreeNode child : getChildren()) {
            if (child instanceof ProjectViewNode && ((ProjectViewNode<?>) child).contains(file)) return true;
        }
        return false;
    }

    /** The file the node stands for, if any. */
    public VirtualFile getVirtualFile() {
        return null;
    }

    /** Sorts nodes by their kind when the view sorts by type; 0 when it does not. */
    public int getTypeSortWeight(boolean sortByType) {
        return 0;
    }

    /** Whether the view goes on into the node's only child when the node has nothing else. */
    public boolean shouldDrillDownOnEmptyElement() {
        return false;
    }

    /** Whether the tree keeps the node expanded. */
    public boolean isAlwaysExpand() {
        return false;
    }
}
