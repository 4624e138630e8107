// Stand-in of the host platform: counts the changes of a project's PSI trees, telling changes inside a code
// block (a method body) from those outside one, which can change the declarations others see.
package com.intellij.psi.impl;

import com.intellij.openapi.util.ModificationTracker;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiTreeChangeAdapter;
import com.intellij.psi.PsiTreeChangeEvent;

public abstract class AbstractModificationTracker implements ModificationTracker {
    private final PsiManagerImpl myPsiManager;
    private long myModificationCount;
    private long myOutOfCodeBlockModificationCount;

    protected AbstractModificationTracker(PsiManagerImpl psiManager) {
        myPsiManager = psiManager;
    }

    public PsiManagerImpl getPsiManager() {
        return myPsiManager;
    }

    /** Starts hearing the tree changes of the PSI manager. */
    protected void initTracker() {
        myPsiManager.addPsiTreeChangeListener(new PsiTreeChangeAdapter() {
            @Override
            public void childAdded(PsiTreeChangeEvent event) {
                changed(event);
            }

            @Override
            public void childRemoved(PsiTreeChangeEvent event) {
                changed(event);
            }

            @Override
            public void childReplaced(PsiTreeChangeEvent event) {
                changed(event);
            }

            @Override
            public void childMoved(PsiTreeChangeEvent event) {
                changed(event);
            }

            @Override
            public void propertyChanged(PsiTreeChangeEvent event) {
                changed(event);
            }
        });
    }

    private void changed(PsiTreeChangeEvent event) {
        if (event instanceof PsiTreeChangeEventImpl) treeChanged((PsiTreeChangeEventImpl) event);
    }

    /** Counts the change, and as a change outside code blocks unless its parent is inside one. */
    public void treeChanged(PsiTreeChangeEventImpl event) {
        myModificationCount++;
        if (!isInsideCodeBlock(event.getParent())) {
            processOutOfCodeBlockModification(event);
        }
    }

    protected void processOutOfCodeBlockModification(PsiTreeChangeEventImpl event) {
        myOutOfCodeBlockModificationCount++;
    }

    public abstract boolean isInsideCodeBlock(PsiElement element);

    @Override
    public long getModificationCount() {
        return myModificationCount;
    }

    public long getOutOfCodeBlockModificationCount() {
        return myOutOfCodeBlockModificationCount;
    }
}
