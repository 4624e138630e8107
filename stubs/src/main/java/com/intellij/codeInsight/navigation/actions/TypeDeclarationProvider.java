// Stand-in of the host platform: finds where the type of an element is declared, for "go to type declaration".
package com.intellij.codeInsight.navigation.actions;

import com.intellij.psi.PsiElement;

public interface TypeDeclarationProvider {
    /** Null when this provider knows nothing of the element. */
    PsiElement[] getSymbolTypeDeclarations(PsiElement symbol);
}
