// Stand-in of the host platform: lets a language decide whether completion pops up by itself at a place.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.ThreeState;

public abstract class CompletionConfidence {
    /** YES keeps the popup away, NO forces it, UNSURE leaves the choice to the other providers. */
    public ThreeState shouldSkipAutopopup(PsiElement contextElement, PsiFile psiFile, int offset) {
        return ThreeState.UNSURE;
    }
}
