// Stand-in of the host platform: makes the find usages handler for the elements it knows.
package com.intellij.find.findUsages;

import com.intellij.psi.PsiElement;

public abstract class FindUsagesHandlerFactory {
    public abstract boolean canFindUsages(PsiElement element);

    public abstract FindUsagesHandler createFindUsagesHandler(PsiElement element, boolean forHighlightUsages);
}
