// Stand-in of the host platform: a comment token as its own PSI element.
package com.intellij.psi.impl.source.tree;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.tree.IElementType;

public class PsiCommentImpl extends LeafPsiElement implements PsiComment {
    public PsiCommentImpl(IElementType type, CharSequence text) {
        super(type, text);
    }

    @Override
    LeafElement createLeaf(IElementType type, CharSequence text) {
        return new PsiCommentImpl(type, text);
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitComment(this);
    }

    /** What the registered reference providers find in the comment. */
    @Override
    public com.intellij.psi.PsiReference[] getReferences() {
        return com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.getReferencesFromProviders(this);
    }
}
