// Stand-in of the host platform: a project view node whose value stands for a syntax tree element (a file,
// a folder, a class...); the node is valid while the element is, and contains the files under the element's.
package com.intellij.ide.projectView.impl.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ProjectViewNode;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiUtilCore;

import java.util.Collection;
import java.util.Collections;

public abstract class AbstractPsiBasedNode<Value> extends ProjectViewNode<Value> {
    protected AbstractPsiBasedNode(Project project, Value value, ViewSettings viewSettings) {
        super(project, value, viewSettings);
    }

    protected abstract PsiElement extractPsiFromValue();

    protected abstract Collection<AbstractTreeNode> getChildrenImpl();

    protected abstract void updateImpl(PresentationData data);

    @Override
    public final Collection<AbstractTreeNode> getChildren() {
        Collection<AbstractTreeNode> children = getChildrenImpl();
        return children != null ? children : Collections.<AbstractTreeNode>emptyList();
    }

    @Override
    protected void update(PresentationData presentation) {
        if (isValid()) updateImpl(presentation);
    }

    @Override
    public boolean contains(VirtualFile file) {
        VirtualFile own = PsiUtilCore.getVirtualFile(extractPsiFromValue());
        return own != null && file != null && VfsUtilCore.isAncestor(own, file, false);
    }

    public boolean isValid() {
        PsiElement element = extractPsiFromValue();
        return element != null && element.isValid();
    }

    /** Whether the node may stay in the tree. */
    public boolean validate() {
        return isValid();
    }
}
