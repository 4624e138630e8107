// Stand-in of the host platform: marks parts of an element's text the user is to fill in, then lets the user do so.
package com.intellij.codeInsight.template;

import com.intellij.openapi.util.TextRange;

public interface TemplateBuilder {
    /** The range, relative to the element's start, gets the text, which the user may then change. */
    void replaceRange(TextRange rangeWithinElement, String replacementText);

    /** Puts the texts in place in the document. */
    void run();
}
