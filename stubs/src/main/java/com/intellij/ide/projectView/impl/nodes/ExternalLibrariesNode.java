// Stand-in of the host platform: the project view's helpers for the "External Libraries" node.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.LibraryOrderEntry;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ExternalLibrariesNode {
    /** Adds a node for each root of the library. */
    public static void addLibraryChildren(LibraryOrderEntry entry, List<AbstractTreeNode> children, Project project, ProjectViewNode parent) {
        for (VirtualFile root : LibraryGroupNode.getLibraryRoots(entry)) {
            // Each root gets a plain node with no children here, where the platform adds directory
            // and file nodes whose contents can be opened.
            children.add(new RootNode(project, root, parent));
        }
    }

    private static class RootNode extends ProjectViewNode<VirtualFile> {
        RootNode(Project project, VirtualFile root, ProjectViewNode parent) {
            super(project, root, parent.getSettings());
        }

        @Override
        public boolean contains(VirtualFile file) {
            for (VirtualFile f = file; f != null; f = f.getParent()) {
                if (f.equals(getValue())) return true;
            }
            return false;
        }

        @Override
        public Collection<? extends AbstractTreeNode> getChildren() {
            return Collections.emptyList();
        }

        @Override
        protected void update(PresentationData presentation) {
            presentation.setPresentableText(getValue().getName());
        }
    }
}
