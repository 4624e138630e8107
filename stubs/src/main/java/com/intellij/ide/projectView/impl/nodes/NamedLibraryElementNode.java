// Stand-in of the host platform: the project view's node of a library or SDK; its children are the roots.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class NamedLibraryElementNode extends ProjectViewNode<NamedLibraryElement> {
    public NamedLibraryElementNode(Project project, NamedLibraryElement value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    @Override
    public Collection<? extends AbstractTreeNode> getChildren() {
        List<AbstractTreeNode> children = new ArrayList<>();
        // Only a library entry gets children in this stub; the platform's node also lists the
        // roots of an SDK entry.
        if (getValue().getOrderEntry() instanceof LibraryOrderEntry) {
            ExternalLibrariesNode.addLibraryChildren((LibraryOrderEntry) getValue().getOrderEntry(), children, getProject(), this);
        }
        return children;
    }

    @Override
    public boolean contains(VirtualFile file) {
        if (!(getValue().getOrderEntry() instanceof LibraryOrderEntry)) return false;
        for (VirtualFile root : LibraryGroupNode.getLibraryRoots((LibraryOrderEntry) getValue().getOrderEntry())) {
            for (VirtualFile f = file; f != null; f = f.getParent()) {
                if (f.equals(root)) return true;
            }
        }
        return false;
    }

    @Override
    protected void update(PresentationData presentation) {
        presentation.setPresentableText(getValue().getName());
    }
}
