// Stand-in of the host platform: where completion was invoked (the element at the caret and the caret offset).
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public class CompletionParameters {
    private final PsiElement position;
    private final CompletionType completionType;
    private final int offset;

    public CompletionParameters(PsiElement position, CompletionType completionType, int offset) {
        this.position = position;
        this.completionType = completionType;
        this.offset = offset;
    }

    public PsiElement getPosition() {
        return position;
    }

    public CompletionType getCompletionType() {
        return completionType;
    }

    public int getOffset() {
        return offset;
    }
}
