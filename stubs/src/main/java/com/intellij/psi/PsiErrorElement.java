// Stand-in of the host platform: the place of a parse error, with its message.
package com.intellij.psi;

public interface PsiErrorElement extends PsiElement {
    String getErrorDescription();
}
