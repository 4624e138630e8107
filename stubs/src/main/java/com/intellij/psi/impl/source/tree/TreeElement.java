// Stand-in of the host platform: common part of syntax-tree nodes; offsets are computed from the tree.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

import java.util.function.Function;

/**
 * Leaves and error nodes are their own PSI: the PSI members here serve the subclasses that implement
 * PsiElement. The PSI of other composites is made by the factory set on the tree's root.
 */
public abstract class TreeElement extends UserDataHolderBase implements ASTNode {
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

    /**
     * Computed on every call by walking back over the earlier siblings of this node and of each
     * ancestor, so the cost grows with the tree; the platform keeps offsets cached instead.
     */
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

    /** One PSI per node, whichever thread asks first (a read action may run beside another). */
    @Override
    public synchronized PsiElement getPsi() {
        if (myPsi == null) {
            final Function<ASTNode, PsiElement> factory = getRoot().myPsiFactory;
            if (factory != null) myPsi = factory.apply(this);
        }
        return myPsi;
    }

    TreeElement getRoot() {
        TreeElement root = this;
        while (root.myParent != null) root = root.myParent;
        return root;
    }

    /** On a root: makes the PSI of the tree's composite nodes. */
    Function<ASTNode, PsiElement> myPsiFactory;

    /** On a root: told after each change of the tree. */
    Runnable myChangeListener;

    public void setPsiFactory(Function<ASTNode, PsiElement> factory) {
        myPsiFactory = factory;
    }

    public void setChangeListener(Runnable listener) {
        myChangeListener = listener;
    }

    void changed() {
        for (TreeElement node = this; node != null; node = node.myParent) {
            if (node.myPsi instanceof com.intellij.extapi.psi.ASTDelegatePsiElement) {
                ((com.intellij.extapi.psi.ASTDelegatePsiElement) node.myPsi).subtreeChanged();
            }
        }
        final Runnable listener = getRoot().myChangeListener;
        if (listener != null) listener.run();
    }

    /** A deep copy, detached, making PSI as this tree does. */
    public TreeElement copyElement() {
        final TreeElement copy = copyNode();
        copy.myPsiFactory = getRoot().myPsiFactory;
        return copy;
    }

    abstract TreeElement copyNode();

    // ---- PSI of nodes that are their own PSI ----

    public Project getProject() {
        final PsiFile file = getContainingFile();
        return file == null ? null : file.getProject();
    }

    public Language getLanguage() {
        return getElementType().getLanguage();
    }

    public com.intellij.psi.PsiManager getManager() {
        return com.intellij.psi.PsiManager.getInstance(getProject());
    }

    public ASTNode getNode() {
        return this;
    }

    public PsiElement getParent() {
        return SharedImplUtil.getParent(this);
    }

    public PsiElement[] getChildren() {
        return SharedImplUtil.getChildren(this);
    }

    public PsiElement getFirstChild() {
        return SharedImplUtil.psi(getFirstChildNode());
    }

    public PsiElement getLastChild() {
        return SharedImplUtil.psi(getLastChildNode());
    }

    public PsiElement getNextSibling() {
        return SharedImplUtil.psi(getTreeNext());
    }

    public PsiElement getPrevSibling() {
        return SharedImplUtil.psi(getTreePrev());
    }

    public PsiFile getContainingFile() {
        return SharedImplUtil.getContainingFile(this);
    }

    public int getStartOffsetInParent() {
        return myParent == null ? 0 : getStartOffset() - myParent.getStartOffset();
    }

    public int getTextOffset() {
        return getStartOffset();
    }

    public boolean textContains(char c) {
        return getText().indexOf(c) >= 0;
    }

    public PsiElement findElementAt(int offset) {
        return SharedImplUtil.psi(findLeafElementAt(offset));
    }

    public PsiElement getNavigationElement() {
        return getPsi();
    }

    public PsiElement getOriginalElement() {
        return getPsi();
    }

    public PsiElement getContext() {
        return getParent();
    }

    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(getPsi());
    }

    public void acceptChildren(PsiElementVisitor visitor) {
        SharedImplUtil.acceptChildren(this, visitor);
    }

    public PsiElement add(PsiElement element) {
        return SharedImplUtil.addBefore(this, element, null);
    }

    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addBefore(this, element, anchor == null ? null : anchor.getNode());
    }

    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addBefore(this, element, anchor == null ? getFirstChildNode() : anchor.getNode().getTreeNext());
    }

    public PsiElement replace(PsiElement newElement) {
        return SharedImplUtil.replace(this, newElement);
    }

    public void delete() {
        SharedImplUtil.delete(this);
    }

    public void deleteChildRange(PsiElement first, PsiElement last) {
        SharedImplUtil.deleteChildRange(this, first, last);
    }

    /**
     * The copy here stays detached with no file, so its containing file is null and it counts as
     * not physical; the platform puts a copied element into a non-physical holder file.
     */
    public PsiElement copy() {
        return copyElement().getPsi();
    }

    public boolean isValid() {
        return getContainingFile() != null || myParent == null;
    }

    /**
     * Always true in this stub, unlike the platform, where a leaf asks its containing file.
     */
    public boolean isWritable() {
        return true;
    }

    /**
     * True for any node inside a file here, while the platform asks the containing file whether it
     * is physical.
     */
    public boolean isPhysical() {
        return getContainingFile() != null;
    }

    public PsiReference getReference() {
        return null;
    }

    public PsiReference[] getReferences() {
        return PsiReference.EMPTY_ARRAY;
    }

    public boolean isEquivalentTo(PsiElement another) {
        return this == another;
    }

    public synchronized void setPsi(PsiElement psi) {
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
