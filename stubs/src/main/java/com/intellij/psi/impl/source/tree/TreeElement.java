// Stand-in of the host platform: common part of syntax-tree nodes; offsets are computed from the tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.function.Function;

public abstract class TreeElement implements ASTNode {
    /** Creates the PSI of a node on first request; set by whoever builds the tree (a file's parser definition). */
    public static volatile Function<ASTNode, PsiElement> ourPsiFactory;

    private final IElementType myType;
    CompositeElement myParent;
    TreeElement myNext;
    TreeElement myPrev;
    private PsiElement myPsi;

    protected TreeElement(IElementType type) {
        myType = type;
    }

    @Override
    public IElementType getElementType() {
        return myType;
    }

    @Override
    public CharSequence getChars() {
        return getText();
    }

    @Override
    public int getStartOffset() {
        int offset = 0;
        TreeElement current = this;
        while (current.myParent != null) {
            for (TreeElement prev = current.myPrev; prev != null; prev = prev.myPrev) {
                offset += prev.getTextLength();
            }
            current = current.myParent;
        }
        return offset;
    }

    @Override
    public TextRange getTextRange() {
        final int start = getStartOffset();
        return new TextRange(start, start + getTextLength());
    }

    @Override
    public CompositeElement getTreeParent() {
        return myParent;
    }

    @Override
    public TreeElement getTreeNext() {
        return myNext;
    }

    @Override
    public TreeElement getTreePrev() {
        return myPrev;
    }

    @Override
    public ASTNode[] getChildren(TokenSet filter) {
        return EMPTY_ARRAY;
    }

    @Override
    public ASTNode findChildByType(IElementType type) {
        return null;
    }

    @Override
    public ASTNode findChildByType(TokenSet types) {
        return null;
    }

    @Override
    public ASTNode getFirstChildNode() {
        return null;
    }

    @Override
    public ASTNode getLastChildNode() {
        return null;
    }

    @Override
    public void addChild(ASTNode child) {
        throw new UnsupportedOperationException("A leaf has no children");
    }

    @Override
    public void addChild(ASTNode child, ASTNode anchorBefore) {
        throw new UnsupportedOperationException("A leaf has no children");
    }

    @Override
    public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
        throw new UnsupportedOperationException("A leaf has no children");
    }

    @Override
    public void removeChild(ASTNode child) {
        throw new UnsupportedOperationException("A leaf has no children");
    }

    @Override
    public void replaceChild(ASTNode oldChild, ASTNode newChild) {
        throw new UnsupportedOperationException("A leaf has no children");
    }

    @Override
    public PsiElement getPsi() {
        if (myPsi == null && ourPsiFactory != null) {
            myPsi = ourPsiFactory.apply(this);
        }
        return myPsi;
    }

    public void setPsi(PsiElement psi) {
        myPsi = psi;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends PsiElement> T getPsi(Class<T> clazz) {
        final PsiElement psi = getPsi();
        return clazz.isInstance(psi) ? (T) psi : null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + myType + ")";
    }
}
