// Stand-in of the host platform: an element of a syntax tree as the plug-ins see it.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    ASTNode getNode();

    Language getLanguage();

    PsiElement getParent();

    PsiElement[] getChildren();

    PsiElement getFirstChild();

    PsiElement getLastChild();

    PsiElement getNextSibling();

    PsiElement getPrevSibling();

    String getText();

    TextRange getTextRange();

    int getTextOffset();

    int getTextLength();

    PsiElement findElementAt(int offset);
}
