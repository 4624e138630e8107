// Stand-in of the host platform: a problem an inspection found on an element, with its fixes.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
    PsiElement getPsiElement();

    String getDescriptionTemplate();

    ProblemHighlightType getHighlightType();

    LocalQuickFix[] getFixes();
}
