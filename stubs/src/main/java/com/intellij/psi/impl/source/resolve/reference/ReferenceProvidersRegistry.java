// Stand-in of the host platform: the references that registered providers give for an element.
// No plug-in registers a reference provider in this host, so an element gets none from them.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class ReferenceProvidersRegistry {
    private ReferenceProvidersRegistry() {
    }

    public static PsiReference[] getReferencesFromProviders(PsiElement context, Class<?> clazz) {
        return PsiReference.EMPTY_ARRAY;
    }

    public static PsiReference[] getReferencesFromProviders(PsiElement context) {
        return getReferencesFromProviders(context, PsiReference.class);
    }
}
