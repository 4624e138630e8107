// Stand-in of the host platform: an element that has a name which can be changed.
package com.intellij.psi;

import com.intellij.util.IncorrectOperationException;

public interface PsiNamedElement extends PsiElement {
    String getName();

    PsiElement setName(String name) throws IncorrectOperationException;
}
