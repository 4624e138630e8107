// Stand-in of the host platform: an inner node of a syntax tree; its text is its children's text.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.ArrayList;
import java.util.List;

public class CompositeElement extends TreeElement {
    private TreeElement myFirstChild;
    private TreeElement myLastChild;

    public CompositeElement(IElementType type) {
        super(type);
    }

    @Override
    public String getText() {
        final StringBuilder sb = new StringBuilder();
        appendText(sb);
        return sb.toString();
    }

    private void appendText(StringBuilder sb) {
        for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
            if (child instanceof CompositeElement) {
                ((CompositeElement) child).appendText(sb);
            } else {
                sb.append(child.getChars());
            }
        }
    }

    /**
     * The length is summed over the whole subtree on each call, whereas the host caches it in the
     * node and clears that cache when the tree changes.
     */
    @Override
    public int getTextLength() {
        int length = 0;
        for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
            length += child.getTextLength();
        }
        return length;
    }

    @Override
    public TreeElement getFirstChildNode() {
        return myFirstChild;
    }

    @Override
    public TreeElement getLastChildNode() {
        return myLastChild;
    }

    @Override
    public ASTNode[] getChildren(TokenSet filter) {
        final List<ASTNode> result = new ArrayList<>();
        for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
            if (filter == null || filter.contains(child.getElementType())) result.add(child);
        }
        return result.toArray(EMPTY_ARRAY);
    }

    @Override
    public ASTNode findChildByType(IElementType type) {
        for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
            if (child.getElementType() == type) return child;
        }
        return null;
    }

    @Override
    public ASTNode findChildByType(TokenSet types) {
        for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
            if (types.contains(child.getElementType())) return child;
        }
        return null;
    }

    @Override
    public ASTNode findLeafElementAt(int offset) {
        int start = 0;
        for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
            final int length = child.getTextLength();
            if (offset < start + length) {
                return child.findLeafElementAt(offset - start);
            }
            start += length;
        }
        return null;
    }

    @Override
    public void addChild(ASTNode child) {
        addChild(child, null);
    }

    @Override
    TreeElement copyNode() {
        final CompositeElement copy = createCopy();
        for (TreeElement child = myFirstChild; child != null; child = child.myNext) {
            copy.addChild(child.copyNode());
        }
        return copy;
    }

    CompositeElement createCopy() {
        return new CompositeElement(getElementType());
    }

    @Override
    public void addChild(ASTNode child, ASTNode anchorBefore) {
        addChildNoNotify(child, anchorBefore);
        changed();
        fireChildChanged(null, child);
    }

    private void addChildNoNotify(ASTNode child, ASTNode anchorBefore) {
        final TreeElement element = (TreeElement) child;
        if (element.myParent != null) element.myParent.removeChildNoNotify(element);
        final TreeElement anchor = (TreeElement) anchorBefore;
        element.myParent = this;
        if (anchor == null) {
            element.myPrev = myLastChild;
            element.myNext = null;
            if (myLastChild != null) myLastChild.myNext = element; else myFirstChild = element;
            myLastChild = element;
        } else {
            element.myNext = anchor;
            element.myPrev = anchor.myPrev;
            if (anchor.myPrev != null) anchor.myPrev.myNext = element; else myFirstChild = element;
            anchor.myPrev = element;
        }
    }

    private void fireChildChanged(ASTNode oldChild, ASTNode newChild) {
        firePsiChildChanged(oldChild == null ? null : oldChild.getPsi(), newChild == null ? null : newChild.getPsi());
    }

    /** Tells the PSI manager's listeners, for trees of files of a project. */
    private void firePsiChildChanged(com.intellij.psi.PsiElement oldChild, com.intellij.psi.PsiElement newChild) {
        final com.intellij.psi.PsiFile file = SharedImplUtil.getContainingFile(this);
        if (file != null && file.getProject() != null) {
            com.intellij.psi.PsiManager.getInstance(file.getProject()).fireChildChanged(getPsi(), oldChild, newChild);
        }
    }

    @Override
    public void addChildren(ASTNode firstChild, ASTNode firstChildToNotAdd, ASTNode anchorBefore) {
        ASTNode child = firstChild;
        while (child != null && child != firstChildToNotAdd) {
            final ASTNode next = child.getTreeNext();
            addChild(child, anchorBefore);
            child = next;
        }
    }

    @Override
    public void removeChild(ASTNode child) {
        final com.intellij.psi.PsiElement oldPsi = child.getPsi();
        removeChildNoNotify(child);
        changed();
        firePsiChildChanged(oldPsi, null);
    }

    private void removeChildNoNotify(ASTNode child) {
        final TreeElement element = (TreeElement) child;
        if (element.myParent != this) throw new IllegalArgumentException(child + " is not a child of " + this);
        if (element.myPrev != null) element.myPrev.myNext = element.myNext; else myFirstChild = element.myNext;
        if (element.myNext != null) element.myNext.myPrev = element.myPrev; else myLastChild = element.myPrev;
        element.myParent = null;
        element.myNext = null;
        element.myPrev = null;
    }

    @Override
    public void replaceChild(ASTNode oldChild, ASTNode newChild) {
        final ASTNode anchor = oldChild.getTreeNext();
        final com.intellij.psi.PsiElement oldPsi = oldChild.getPsi();
        removeChildNoNotify(oldChild);
        addChildNoNotify(newChild, anchor);
        changed();
        firePsiChildChanged(oldPsi, newChild.getPsi());
    }
}
