// Stand-in of the host platform: how a kind of element is renamed: what else is renamed with it, collisions, the rename itself.
package com.intellij.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.IncorrectOperationException;

import java.util.List;
import java.util.Map;

public abstract class RenamePsiElementProcessor {
    public abstract boolean canProcessElement(PsiElement element);

    /** Adds to the map the other elements to rename along with the element, with their new names. */
    public void prepareRenaming(PsiElement element, String newName, Map<PsiElement, String> allRenames) {
    }

    /** Renames the uses, then the element, then tells the listener. */
    public void renameElement(PsiElement element, String newName, UsageInfo[] usages, RefactoringElementListener listener)
            throws IncorrectOperationException {
        for (UsageInfo usage : usages) {
            RenameUtil.rename(usage, newName);
        }
        if (element instanceof PsiNamedElement) {
            ((PsiNamedElement) element).setName(newName);
        }
        else if (element instanceof PsiFile) {
            ((PsiFile) element).setName(newName);
        }
        if (listener != null) {
            listener.elementRenamed(element);
        }
    }

    /** Adds to the result the uses that would break. */
    public void findCollisions(PsiElement element, String newName, Map<? extends PsiElement, String> allRenames,
                               List<UsageInfo> result) {
    }

    public boolean forcesShowPreview() {
        return false;
    }

    public boolean showRenamePreviewButton(PsiElement element) {
        return true;
    }

    public String getHelpID(PsiElement element) {
        return null;
    }

    /** What to run once the rename is done, or null. */
    public Runnable getPostRenameCallback(PsiElement element, String newName, RefactoringElementListener listener) {
        return null;
    }
}
