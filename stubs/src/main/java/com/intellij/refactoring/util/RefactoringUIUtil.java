// Stand-in of the host platform: how refactoring messages name an element.
package com.intellij.refactoring.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;

public class RefactoringUIUtil {
    /** The element's name, or its text when it has none; with includeParent, the name of what holds it is added. */
    public static String getDescription(PsiElement element, boolean includeParent) {
        final String name = element instanceof PsiNamedElement && ((PsiNamedElement) element).getName() != null
                            ? ((PsiNamedElement) element).getName() : element.getText();
        if (includeParent) {
            for (PsiElement parent = element.getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof PsiNamedElement && ((PsiNamedElement) parent).getName() != null) {
                    return name + " of " + ((PsiNamedElement) parent).getName();
                }
            }
        }
        return name;
    }
}
