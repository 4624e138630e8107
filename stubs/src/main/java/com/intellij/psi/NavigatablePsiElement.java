// Stand-in of the host platform: an element that can be opened in an editor.
package com.intellij.psi;

import com.intellij.navigation.NavigationItem;
import com.intellij.pom.Navigatable;

public interface NavigatablePsiElement extends PsiElement, NavigationItem, Navigatable {
    void navigate(boolean requestFocus);

    boolean canNavigate();

    boolean canNavigateToSource();
}
