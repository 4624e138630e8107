// Stand-in of the host platform: a resolve result holding an element.
package com.intellij.psi;

import java.util.Collection;

public class PsiElementResolveResult implements ResolveResult {
    private final PsiElement myElement;
    private final boolean myValidResult;

    public PsiElementResolveResult(PsiElement element) {
        this(element, true);
    }

    public PsiElementResolveResult(PsiElement element, boolean validResult) {
        myElement = element;
        myValidResult = validResult;
    }

    @Override
    public PsiElement getElement() {
        return myElement;
    }

    @Override
    public boolean isValidResult() {
        return myValidResult;
    }

    public static ResolveResult[] createResults(Collection<? extends PsiElement> elements) {
        if (elements.isEmpty()) return EMPTY_ARRAY;
        final ResolveResult[] results = new ResolveResult[elements.size()];
        int i = 0;
        for (PsiElement element : elements) results[i++] = new PsiElementResolveResult(element);
        return results;
    }

    public static ResolveResult[] createResults(PsiElement... elements) {
        final ResolveResult[] results = new ResolveResult[elements.length];
        for (int i = 0; i < elements.length; i++) results[i] = new PsiElementResolveResult(elements[i]);
        return results;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiElementResolveResult && ((PsiElementResolveResult) o).myElement == myElement;
    }

    @Override
    public int hashCode() {
        return myElement == null ? 0 : myElement.hashCode();
    }
}
