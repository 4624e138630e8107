// Stand-in of the host platform: an element of a syntax tree as the plug-ins see it.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    PsiManager getManager();

    Language getLanguage();

    ASTNode getNode();

    PsiElement getParent();

    PsiElement[] getChildren();

    PsiElement getFirstChild();

    PsiElement getLastChild();

    PsiElement getNextSibling();

    PsiElement getPrevSibling();

    PsiFile getContainingFile();

    String getText();

    TextRange getTextRange();

    int getStartOffsetInParent();

    int getTextOffset();

    int getTextLength();

    boolean textContains(char c);

    PsiElement findElementAt(int offset);

    PsiElement getNavigationElement();

    PsiElement getOriginalElement();

    PsiElement getContext();

    void accept(PsiElementVisitor visitor);

    void acceptChildren(PsiElementVisitor visitor);

    PsiElement add(PsiElement element);

    PsiElement addBefore(PsiElement element, PsiElement anchor);

    PsiElement addAfter(PsiElement element, PsiElement anchor);

    PsiElement replace(PsiElement newElement);

    void delete();

    void deleteChildRange(PsiElement first, PsiElement last);

    PsiElement copy();

    boolean isValid();

    boolean isWritable();

    boolean isPhysical();

    PsiReference getReference();

    PsiReference[] getReferences();

    boolean isEquivalentTo(PsiElement another);

    /** Where the element can be used from: the whole project with its libraries. */
    default com.intellij.psi.search.SearchScope getUseScope() {
        return com.intellij.psi.search.GlobalSearchScope.allScope(getProject());
    }

    /** The element's icon: that of its presentation, for an element that has one; none otherwise. */
    default javax.swing.Icon getIcon(int flags) {
        if (this instanceof com.intellij.navigation.NavigationItem) {
            final com.intellij.navigation.ItemPresentation presentation = ((com.intellij.navigation.NavigationItem)this).getPresentation();
            return presentation != null ? presentation.getIcon(false) : null;
        }
        return null;
    }
}
