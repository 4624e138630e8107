// Stand-in of the host platform: an element that stands in a tree without a node or text of its own
// (a default value, a placeholder). It takes project, file and language from the parent that subclasses
// name, and can't be edited.
package com.intellij.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.navigation.NavigationItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.util.IncorrectOperationException;

public abstract class FakePsiElement extends UserDataHolderBase implements PsiElement, NavigationItem {
    @Override
    public abstract PsiElement getParent();

    @Override
    public Project getProject() {
        final PsiElement parent = getParent();
        return parent == null ? null : parent.getProject();
    }

    @Override
    public PsiManager getManager() {
        final PsiElement parent = getParent();
        return parent == null ? null : parent.getManager();
    }

    @Override
    public Language getLanguage() {
        final PsiElement parent = getParent();
        return parent == null ? Language.ANY : parent.getLanguage();
    }

    @Override
    public ASTNode getNode() {
        return null;
    }

    @Override
    public PsiElement[] getChildren() {
        return PsiElement.EMPTY_ARRAY;
    }

    @Override
    public PsiElement getFirstChild() {
        return null;
    }

    @Override
    public PsiElement getLastChild() {
        return null;
    }

    @Override
    public PsiElement getNextSibling() {
        return null;
    }

    @Override
    public PsiElement getPrevSibling() {
        return null;
    }

    @Override
    public PsiFile getContainingFile() {
        final PsiElement parent = getParent();
        return parent == null ? null : parent.getContainingFile();
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public TextRange getTextRange() {
        final PsiElement parent = getParent();
        final int offset = parent == null ? 0 : parent.getTextRange().getStartOffset();
        return new TextRange(offset, offset);
    }

    @Override
    public int getStartOffsetInParent() {
        return 0;
    }

    @Override
    public int getTextOffset() {
        return getTextRange().getStartOffset();
    }

    @Override
    public int getTextLength() {
        return 0;
    }

    @Override
    public boolean textContains(char c) {
        return false;
    }

    @Override
    public PsiElement findElementAt(int offset) {
        return null;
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
    }

    @Override
    public PsiElement add(PsiElement element) {
        throw new IncorrectOperationException("A fake element can't be edited");
    }

    @Override
    public PsiElement addBefore(PsiElement element, PsiElement anchor) {
        throw new IncorrectOperationException("A fake element can't be edited");
    }

    @Override
    public PsiElement addAfter(PsiElement element, PsiElement anchor) {
        throw new IncorrectOperationException("A fake element can't be edited");
    }

    @Override
    public PsiElement replace(PsiElement newElement) {
        throw new IncorrectOperationException("A fake element can't be edited");
    }

    @Override
    public void delete() {
        throw new IncorrectOperationException("A fake element can't be edited");
    }

    @Override
    public void deleteChildRange(PsiElement first, PsiElement last) {
        throw new IncorrectOperationException("A fake element can't be edited");
    }

    @Override
    public PsiElement copy() {
        return this;
    }

    @Override
    public boolean isValid() {
        final PsiElement parent = getParent();
        return parent != null && parent.isValid();
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public boolean isPhysical() {
        return false;
    }

    @Override
    public PsiReference getReference() {
        return null;
    }

    @Override
    public PsiReference[] getReferences() {
        return PsiReference.EMPTY_ARRAY;
    }

    @Override
    public boolean isEquivalentTo(PsiElement another) {
        return this == another;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public ItemPresentation getPresentation() {
        // Null in this stub; the platform's fake element serves as its own presentation and
        // returns itself here.
        return null;
    }
}
