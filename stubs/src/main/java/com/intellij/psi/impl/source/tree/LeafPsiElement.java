// Stand-in of the host platform: a token that is its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;

public class LeafPsiElement extends LeafElement implements PsiElement {
    public LeafPsiElement(IElementType type, CharSequence text) {
        super(type, text);
    }

    @Override
    LeafElement createLeaf(IElementType type, CharSequence text) {
        return new LeafPsiElement(type, text);
    }

    @Override
    public LeafPsiElement getPsi() {
        return this;
    }

    public IElementType getTokenType() {
        return getElementType();
    }
}
