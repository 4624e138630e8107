// Stand-in of the host platform: the plain problem descriptor the problems holder makes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public class ProblemDescriptorBase implements ProblemDescriptor {
    private final PsiElement myElement;
    private final String myDescription;
    private final ProblemHighlightType myHighlightType;
    private final LocalQuickFix[] myFixes;

    public ProblemDescriptorBase(PsiElement element, String description, ProblemHighlightType highlightType,
                                 LocalQuickFix... fixes) {
        myElement = element;
        myDescription = description;
        myHighlightType = highlightType;
        myFixes = fixes == null ? LocalQuickFix.EMPTY_ARRAY : fixes;
    }

    @Override
    public PsiElement getPsiElement() {
        return myElement;
    }

    @Override
    public String getDescriptionTemplate() {
        return myDescription;
    }

    @Override
    public ProblemHighlightType getHighlightType() {
        return myHighlightType;
    }

    @Override
    public LocalQuickFix[] getFixes() {
        return myFixes;
    }

    @Override
    public String toString() {
        return myDescription + " at " + (myElement == null ? null : myElement.getText());
    }

    private com.intellij.openapi.util.TextRange myRangeInElement;

    /** A problem on a part of the element: the range is relative to the element's start. */
    public ProblemDescriptorBase(PsiElement element, String description, ProblemHighlightType highlightType,
                                 com.intellij.openapi.util.TextRange rangeInElement, LocalQuickFix... fixes) {
        this(element, description, highlightType, fixes);
        myRangeInElement = rangeInElement;
    }

    /** The part of the element the problem is on, or null for the whole element. */
    public com.intellij.openapi.util.TextRange getTextRangeInElement() {
        return myRangeInElement;
    }
}
