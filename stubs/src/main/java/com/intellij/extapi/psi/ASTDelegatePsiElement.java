// Stand-in of the host platform: a PSI element over a composite syntax-tree node; it can be opened in an editor.
package com.intellij.extapi.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.tree.TreeElement;

import javax.swing.Icon;

public abstract class ASTDelegatePsiElement extends UserDataHolderBase implements NavigatablePsiElement {
    @Override
    public abstract ASTNode getNode();

    @Override
    public Project getProject() {
        final PsiFile file = getContainingFile();
        return file == null ? null : file.getProject();
    }

    @Override
    public Language getLanguage() {
        return getNode().getElementType().getLanguage();
    }

    @Override
    public PsiElement getParent() {
        return SharedImplUtil.getParent(getNode());
    }

    @Override
    public PsiElement[] getChildren() {
        return SharedImplUtil.getChildren(getNode());
    }

    @Override
    public PsiElement getFirstChild() {
        return SharedImplUtil.psi(getNode().getFirstChildNode());
    }

    @Override
    public PsiElement getLastChild() {
        return SharedImplUtil.psi(getNode().getLastChildNode());
    }

    @Override
    public PsiElement getNextSibling() {
        return SharedImplUtil.psi(getNode().getTreeNext());
    }

    @Override
    public PsiElement getPrevSibling() {
        return SharedImplUtil.psi(getNode().getTreePrev());
    }

    @Override
    public PsiFile getContainingFile() {
        return SharedImplUtil.getContainingFile(getNode());
    }

    @Override
    public String getText() {
        return getNode().getText();
    }

    @Override
    public TextRange getTextRange() {
        return getNode().getTextRange();
    }

    @Override
    public int getStartOffsetInParent() {
        final ASTNode parent = getNode().getTreeParent();
        return parent == null ? 0 : getNode().getStartOffset() - parent.getStartOffset();
    }

    @Override
    public int getTextOffset() {
        return getNode().getStartOffset();
    }

    @Override
    public int getTextLength() {
        return getNode().getTextLength();
    }

    @Override
    public boolean textContains(char c) {
        return getText().indexOf(c) >= 0;
    }

    @Override
    public PsiElement findElementAt(int offset) {
        return SharedImplUtil.psi(getNode().findLeafElementAt(offset));
    }

    @Override
    public PsiElement getNavigationElement() {
        return this;
    }

    @Override
    public PsiElement getOriginalElement() {
        return this;
    }

    @Override
    public PsiElement getContext() {
        return getParent();
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }

    @Override
    public void acceptChildren(PsiElementVisitor visitor) {
        SharedImplUtil.acceptChildren(getNode(), visitor);
    }

    @Override
    public PsiElement add(PsiElement element) {
        return SharedImplUtil.addBefore(getNode(), element, null);
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addBefore(getNode(), element, anchor == null ? null : anchor.getNode());
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        return SharedImplUtil.addBefore(getNode(), element,
                                        anchor == null ? getNode().getFirstChildNode() : anchor.getNode().getTreeNext());
    }

    @Override
    public PsiElement replace(PsiElement newElement) {
        return SharedImplUtil.replace(getNode(), newElement);
    }

    @Override
    public void delete() {
        SharedImplUtil.delete(getNode());
    }

    @Override
    public void deleteChildRange(PsiElement first, PsiElement last) {
        SharedImplUtil.deleteChildRange(getNode(), first, last);
    }

    @Override
    public PsiElement copy() {
        return ((TreeElement) getNode()).copyElement().getPsi();
    }

    @Override
    public boolean isValid() {
        return getNode().getTreeParent() != null && getContainingFile() != null;
    }

    /**
     * Always true here; the platform asks the containing file whether it can be written.
     */
    @Override
    public boolean isWritable() {
        return true;
    }

    @Override
    public boolean isPhysical() {
        return getContainingFile() != null;
    }

    @Override
    public PsiReference getReference() {
        return null;
    }

    @Override
    public PsiReference[] getReferences() {
        final PsiReference reference = getReference();
        return reference == null ? PsiReference.EMPTY_ARRAY : new PsiReference[]{reference};
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        return this == another;
    }

    public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
        return SharedImplUtil.addInternal(getNode(), first, last, anchor, before);
    }

    @Override
    public com.intellij.psi.PsiManager getManager() {
        return com.intellij.psi.PsiManager.getInstance(getProject());
    }

    /**
     * Always null here; the platform works out an icon for the element.
     */
    public Icon getIcon(int flags) {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getNode().getElementType() + ")";
    }

    public String getName() {
        return null;
    }

    public ItemPresentation getPresentation() {
        return null;
    }

    /** Opens the file of the navigation element in an editor, at the element's line and column. */
    @Override
    public void navigate(boolean requestFocus) {
        final OpenFileDescriptor descriptor = openFileDescriptor();
        if (descriptor != null) descriptor.navigate(requestFocus);
    }

    @Override
    public boolean canNavigate() {
        final OpenFileDescriptor descriptor = openFileDescriptor();
        return descriptor != null && descriptor.canNavigate();
    }

    @Override
    public boolean canNavigateToSource() {
        return canNavigate();
    }

    private OpenFileDescriptor openFileDescriptor() {
        final PsiElement element = getNavigationElement();
        final PsiFile file = element.getContainingFile();
        final VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
        if (virtualFile == null) return null;
        final String text = file.getText();
        final int offset = element.getTextOffset();
        final int lineStart = text.lastIndexOf('\n', offset - 1) + 1;
        int line = 0;
        for (int i = text.indexOf('\n'); i >= 0 && i < lineStart; i = text.indexOf('\n', i + 1)) line++;
        return new OpenFileDescriptor(getProject(), virtualFile, line, offset - lineStart);
    }

    /** Told after a change in the tree under this element (or of its own children). */
    public void subtreeChanged() {
    }
}
