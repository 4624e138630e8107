// Stand-in of the host platform: marks parts of an element's text the user is to fill in, then lets the user do so.
package com.intellij.codeInsight.template;

import com.intellij.openapi.util.TextRange;

public interface TemplateBuilder {
    /** The range, relative to the element's start, gets the text, which the user may then change. */
    void replaceRange(TextRange rangeWithinElement, String replacementText);

    /** Puts the texts in place in the document. */
    void run();

    /** The element, which lies inside the builder's element, gets the text. */
    void replaceElement(com.intellij.psi.PsiElement element, String replacementText);

    /** Puts the texts in place and takes the editor's caret to the first of them. */
    void run(com.intellij.openapi.editor.Editor editor, boolean inline);
}
