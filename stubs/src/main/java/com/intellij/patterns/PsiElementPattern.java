// Stand-in of the host platform: a pattern of syntax tree elements.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>> extends ObjectPattern<T, Self> {
    protected PsiElementPattern(Class<T> acceptedClass) {
        super(acceptedClass);
    }

    public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
        public Capture(Class<T> acceptedClass) {
            super(acceptedClass);
        }
    }
}
