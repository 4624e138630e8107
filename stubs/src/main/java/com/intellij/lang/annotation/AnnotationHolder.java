// Stand-in of the host platform: takes the annotations an annotator makes.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public interface AnnotationHolder {
    Annotation createErrorAnnotation(PsiElement element, String message);

    Annotation createWarningAnnotation(PsiElement element, String message);

    Annotation createErrorAnnotation(TextRange range, String message);

    Annotation createInfoAnnotation(PsiElement element, String message);

    Annotation createInfoAnnotation(TextRange range, String message);
}
