// Stand-in of the host platform: where reference contributors register their providers, each for the elements a
// pattern accepts.
package com.intellij.psi;

import com.intellij.patterns.ElementPattern;

import java.util.ArrayList;
import java.util.List;

public class PsiReferenceRegistrar {
    private final List<ElementPattern<? extends PsiElement>> myPatterns = new ArrayList<>();
    private final List<PsiReferenceProvider> myProviders = new ArrayList<>();

    public void registerReferenceProvider(ElementPattern<? extends PsiElement> pattern, PsiReferenceProvider provider) {
        myPatterns.add(pattern);
        myProviders.add(provider);
    }

    /** The references the providers whose pattern accepts the element give for it, in registration order. */
    public PsiReference[] getReferences(PsiElement element) {
        final List<PsiReference> result = new ArrayList<>();
        for (int i = 0; i < myPatterns.size(); i++) {
            final com.intellij.util.ProcessingContext context = new com.intellij.util.ProcessingContext();
            if (myPatterns.get(i).accepts(element, context)) {
                java.util.Collections.addAll(result, myProviders.get(i).getReferencesByElement(element, context));
            }
        }
        return result.toArray(PsiReference.EMPTY_ARRAY);
    }
}
