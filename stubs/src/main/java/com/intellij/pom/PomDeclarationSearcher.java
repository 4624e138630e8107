// Stand-in of the host platform: finds the declarations standing at an offset of an element.
package com.intellij.pom;

import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

public abstract class PomDeclarationSearcher {
    public abstract void findDeclarationsAt(PsiElement element, int offsetInElement, Consumer<PomTarget> consumer);
}
