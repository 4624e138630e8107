// Stand-in of the host platform: a whitespace token as its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;

public class PsiWhiteSpaceImpl extends LeafPsiElement implements PsiWhiteSpace {
    public PsiWhiteSpaceImpl(IElementType type, CharSequence text) {
        super(type, text);
    }

    @Override
    LeafElement createLeaf(IElementType type, CharSequence text) {
        return new PsiWhiteSpaceImpl(type, text);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitWhiteSpace(this);
    }
}
