// Stand-in of the host platform: where completion was asked for.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public class CompletionParameters {
    private final PsiElement myPosition;
    private final int myOffset;

    public CompletionParameters(PsiElement position, int offset) {
        myPosition = position;
        myOffset = offset;
    }

    /** The element at the caret. */
    public PsiElement getPosition() {
        return myPosition;
    }

    /** The caret offset in the file. */
    public int getOffset() {
        return myOffset;
    }

    /** The element at the caret in the file itself; the stand-in completes in the file, not in a copy. */
    public PsiElement getOriginalPosition() {
        return myPosition;
    }
}
