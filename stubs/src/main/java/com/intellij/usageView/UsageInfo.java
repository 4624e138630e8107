// Stand-in of the host platform: one usage found by a search, the element it stands at.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

public class UsageInfo {
    private final PsiElement myElement;

    public UsageInfo(PsiElement element) {
        myElement = element;
    }

    public UsageInfo(PsiReference reference) {
        this(reference.getElement());
    }

    public PsiElement getElement() {
        return myElement;
    }
}
