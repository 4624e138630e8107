// Stand-in of the host platform: a node of the syntax tree that marks a parse error, with its message.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.TokenType;

public class PsiErrorElementImpl extends CompositeElement implements PsiErrorElement {
    private final String myErrorDescription;

    public PsiErrorElementImpl(String errorDescription) {
        super(TokenType.ERROR_ELEMENT);
        myErrorDescription = errorDescription;
    }

    @Override
    public String getErrorDescription() {
        return myErrorDescription;
    }

    @Override
    public PsiErrorElementImpl getPsi() {
        return this;
    }

    @Override
    CompositeElement createCopy() {
        return new PsiErrorElementImpl(myErrorDescription);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitErrorElement(this);
    }
}
