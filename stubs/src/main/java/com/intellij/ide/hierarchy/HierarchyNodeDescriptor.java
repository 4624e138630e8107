// Stand-in of the host platform: a node of a hierarchy tree: an element of the code, and whether it is the one
// the hierarchy was asked for.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

public abstract class HierarchyNodeDescriptor extends NodeDescriptor<PsiElement> {
    protected final Project myProject;
    private final NodeDescriptor myParentDescriptor;
    private final PsiElement myElement;
    protected final boolean myIsBase;

    protected HierarchyNodeDescriptor(Project project, NodeDescriptor parentDescriptor, PsiElement element, boolean isBase) {
        myProject = project;
        myParentDescriptor = parentDescriptor;
        myElement = element;
        myIsBase = isBase;
    }

    @Override
    public PsiElement getElement() {
        return myElement;
    }

    public PsiElement getPsiElement() {
        return myElement;
    }

    public NodeDescriptor getParentDescriptor() {
        return myParentDescriptor;
    }

    public boolean isBase() {
        return myIsBase;
    }

    public boolean isValid() {
        return myElement != null && myElement.isValid();
    }
}
