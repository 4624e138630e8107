// Stand-in of the host platform: a node of the syntax tree that marks a parse error, with its message.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.TokenType;

public class PsiErrorElementImpl extends CompositeElement {
    private final String myErrorDescription;

    public PsiErrorElementImpl(String errorDescription) {
        super(TokenType.ERROR_ELEMENT);
        myErrorDescription = errorDescription;
    }

    public String getErrorDescription() {
        return myErrorDescription;
    }
}
