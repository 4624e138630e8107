// Stand-in of the host platform: the holder the highlighting pass hands to annotators; it keeps the annotations.
package com.intellij.lang.annotation;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;

/**
 * Extends ArrayList and is built without arguments, unlike the platform class, which extends
 * SmartList and is built with an annotation session.
 */
public class AnnotationHolderImpl extends ArrayList<Annotation> implements AnnotationHolder {
    @Override
    public Annotation createErrorAnnotation(PsiElement element, String message) {
        return add(element, Annotation.ERROR, message);
    }

    @Override
    public Annotation createWarningAnnotation(PsiElement element, String message) {
        return add(element, Annotation.WARNING, message);
    }

    private Annotation add(PsiElement element, String severity, String message) {
        final Annotation annotation = new Annotation(element.getTextRange(), severity, message);
        add(annotation);
        return annotation;
    }

    @Override
    public Annotation createErrorAnnotation(TextRange range, String message) {
        return add(range, Annotation.ERROR, message);
    }

    @Override
    public Annotation createInfoAnnotation(PsiElement element, String message) {
        return add(element.getTextRange(), Annotation.INFO, message);
    }

    @Override
    public Annotation createInfoAnnotation(TextRange range, String message) {
        return add(range, Annotation.INFO, message);
    }

    private Annotation add(TextRange range, String severity, String message) {
        final Annotation annotation = new Annotation(range, severity, message);
        add(annotation);
        return annotation;
    }
}
