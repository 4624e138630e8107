// Stand-in of the host platform: what changed in a PSI tree.
package com.intellij.psi;

public interface PsiTreeChangeEvent {
    String PROP_FILE_NAME = "fileName";
    String PROP_DIRECTORY_NAME = "directoryName";
    String PROP_WRITABLE = "writable";

    PsiElement getParent();

    PsiElement getOldParent();

    PsiElement getNewParent();

    PsiElement getChild();

    PsiElement getOldChild();

    PsiElement getNewChild();

    PsiElement getElement();

    PsiFile getFile();

    String getPropertyName();

    Object getOldValue();

    Object getNewValue();
}
