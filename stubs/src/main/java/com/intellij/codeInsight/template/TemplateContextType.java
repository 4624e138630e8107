// Stand-in of the host platform: a kind of place where live templates apply (a language, a part of a file).
package com.intellij.codeInsight.template;

import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.psi.PsiFile;

public abstract class TemplateContextType {
    private final String myContextId;
    private final String myPresentableName;

    protected TemplateContextType(String id, String presentableName) {
        myContextId = id;
        myPresentableName = presentableName;
    }

    public abstract boolean isInContext(PsiFile file, int offset);

    /** The highlighter of a template's text in this context, or null for plain text. */
    public SyntaxHighlighter createHighlighter() {
        return null;
    }
}
