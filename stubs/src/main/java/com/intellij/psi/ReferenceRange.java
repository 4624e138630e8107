// Stand-in of the host platform: the text ranges a reference covers in its element.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public class ReferenceRange {
    private ReferenceRange() {
    }

    /** Whether the offset in the reference's element falls in the reference's range (its end included). */
    public static boolean containsOffsetInElement(PsiReference reference, int offset) {
        final TextRange range = reference.getRangeInElement();
        return range != null && range.getStartOffset() <= offset && offset <= range.getEndOffset();
    }
}
