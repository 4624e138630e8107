// Stand-in of the host platform: what a language registers to show a hierarchy (extension typeHierarchyProvider):
// the element the hierarchy is asked for at the place the action is used from, and the browser showing it.
package com.intellij.ide.hierarchy;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface HierarchyProvider {
    /** The element the hierarchy is shown for, null when there is none at that place. */
    @Nullable
    PsiElement getTarget(@NotNull DataContext dataContext);

    @NotNull
    HierarchyBrowser createHierarchyBrowser(PsiElement target);

    /** Called when the browser is shown: it fills the view it opens with. */
    void browserActivated(@NotNull HierarchyBrowser hierarchyBrowser);
}
