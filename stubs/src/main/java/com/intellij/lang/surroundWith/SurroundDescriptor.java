// Stand-in of the host platform: tells which elements a selection in a file covers and how they may be surrounded.
package com.intellij.lang.surroundWith;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public interface SurroundDescriptor {
    PsiElement[] getElementsToSurround(PsiFile file, int startOffset, int endOffset);

    Surrounder[] getSurrounders();

    /** Whether only these surrounders are offered, not the generic ones too. */
    boolean isExclusive();
}
