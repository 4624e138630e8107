// Stand-in of the host platform: helpers of completion. Completion here runs on the file itself, not on a copy, so an
// element is its own original.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public class CompletionUtil {
    private CompletionUtil() {
    }

    public static <T extends PsiElement> T getOriginalElement(T element) {
        return element;
    }
}
