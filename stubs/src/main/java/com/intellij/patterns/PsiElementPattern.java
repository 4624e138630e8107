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

    /** Adds the condition that the element is of the language. */
    public Self withLanguage(com.intellij.lang.Language language) {
        return and(new ElementPattern<Object>() {
            @Override
            public boolean accepts(Object o) {
                return o instanceof PsiElement && ((PsiElement) o).getLanguage().isKindOf(language);
            }

            @Override
            public boolean accepts(Object o, com.intellij.util.ProcessingContext context) {
                return accepts(o);
            }
        });
    }
}
