// Stand-in of the host platform: where elements stand against the range of text a code fragment is taken from.
package com.intellij.codeInsight.codeFragment;

import com.intellij.psi.PsiElement;

public class CodeFragmentUtil {
    /** BEFORE if the element starts before the range, AFTER if it ends after it, else INSIDE. */
    public static Position getPosition(PsiElement element, int start, int end) {
        final int offset = element.getTextOffset();
        if (offset < start) return Position.BEFORE;
        if (offset + element.getTextLength() > end) return Position.AFTER;
        return Position.INSIDE;
    }

    /** True if the element lies within the range; a missing element does not. */
    public static boolean elementFit(PsiElement element, int start, int end) {
        return element != null && getPosition(element, start, end) == Position.INSIDE;
    }
}
