// Stand-in of the host platform: tells whether two syntax trees are written alike.
package com.intellij.codeInsight;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiWhiteSpace;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class PsiEquivalenceUtil {
    /**
     * Two elements are equivalent when they are of the same kind and their children, white space (and, unless
     * significant, comments) left out, are equivalent pair by pair; leaves must have the same text. Where both
     * elements are references, the comparator (when given) must find their targets equal (0).
     */
    public static boolean areElementsEquivalent(PsiElement element1, PsiElement element2,
                                                Comparator<PsiElement> resolvedElementsComparator,
                                                boolean areCommentsSignificant) {
        if (element1 == element2) return true;
        if (element1 == null || element2 == null || element1.getClass() != element2.getClass()) return false;
        if (element1.getNode() != null && element2.getNode() != null
            && element1.getNode().getElementType() != element2.getNode().getElementType()) {
            return false;
        }
        final List<PsiElement> children1 = significantChildren(element1, areCommentsSignificant);
        final List<PsiElement> children2 = significantChildren(element2, areCommentsSignificant);
        if (children1.size() != children2.size()) return false;
        if (children1.isEmpty() && !element1.getText().equals(element2.getText())) return false;
        if (resolvedElementsComparator != null) {
            final PsiReference reference1 = element1.getReference();
            final PsiReference reference2 = element2.getReference();
            if (reference1 != null && reference2 != null) {
                final PsiElement resolved1 = reference1.resolve();
                final PsiElement resolved2 = reference2.resolve();
                if (resolved1 != resolved2 && resolvedElementsComparator.compare(resolved1, resolved2) != 0) return false;
            }
        }
        for (int i = 0; i < children1.size(); i++) {
            if (!areElementsEquivalent(children1.get(i), children2.get(i), resolvedElementsComparator, areCommentsSignificant)) {
                return false;
            }
        }
        return true;
    }

    private static List<PsiElement> significantChildren(PsiElement element, boolean areCommentsSignificant) {
        final List<PsiElement> result = new ArrayList<>();
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof PsiWhiteSpace) continue;
            if (child instanceof PsiComment && !areCommentsSignificant) continue;
            result.add(child);
        }
        return result;
    }
}
