// Stand-in of the host platform: an older-style condition on an element and the class it is of.
package com.intellij.psi.filters;

import com.intellij.psi.PsiElement;

public interface ElementFilter {
    boolean isAcceptable(Object element, PsiElement context);

    boolean isClassAcceptable(Class hintClass);
}
