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
}
