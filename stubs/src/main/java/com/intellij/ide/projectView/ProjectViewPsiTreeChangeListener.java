// Stand-in of the host platform: updates a project view's tree where its PSI changed.
package com.intellij.ide.projectView;

import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;

public abstract class ProjectViewPsiTreeChangeListener extends PsiTreeChangeAdapter {
    private final Project myProject;

    protected ProjectViewPsiTreeChangeListener(Project project) {
        myProject = project;
    }

    protected abstract AbstractTreeUpdater getUpdater();

    /** The subtree of the changed element's file (its folder for a file of its own). */
    @Override
    public void childrenChanged(PsiTreeChangeEvent event) {
        final PsiElement parent = event.getParent();
        final PsiFile file = parent == null ? null : parent.getContainingFile();
        getUpdater().addSubtreeToUpdateByElement(file != null ? file : parent);
    }

    /** The element whose property (name, ...) changed. */
    @Override
    public void propertyChanged(PsiTreeChangeEvent event) {
        getUpdater().addSubtreeToUpdateByElement(event.getElement());
    }
}
