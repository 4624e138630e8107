// Stand-in of the host platform: marks errors and warnings on the elements of a file as it is highlighted.
package com.intellij.lang.annotation;

import com.intellij.psi.PsiElement;

public interface Annotator {
    void annotate(PsiElement element, AnnotationHolder holder);
}
