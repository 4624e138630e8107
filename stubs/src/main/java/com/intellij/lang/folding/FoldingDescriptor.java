// Stand-in of the host platform: a range of an editor's text that folds, and the node it folds for.
package com.intellij.lang.folding;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;

public class FoldingDescriptor {
    private final ASTNode myElement;
    private final TextRange myRange;

    public FoldingDescriptor(ASTNode node, TextRange range) {
        myElement = node;
        myRange = range;
    }

    public FoldingDescriptor(PsiElement element, TextRange range) {
        this(element.getNode(), range);
    }

    public ASTNode getElement() {
        return myElement;
    }

    public TextRange getRange() {
        return myRange;
    }
}
