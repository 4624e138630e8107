// Stand-in of the host platform: describes elements for a given location; null leaves them to other providers.
package com.intellij.psi;

public interface ElementDescriptionProvider {
    String getElementDescription(PsiElement element, ElementDescriptionLocation location);
}
