// Stand-in of the host platform: describes elements for a place they are shown in; null leaves it to others.
package com.intellij.psi;

public interface ElementDescriptionProvider {
    String getElementDescription(PsiElement element, ElementDescriptionLocation location);
}
