// Stand-in of the host platform: a member chooser node that stands for an element of the code.
package com.intellij.codeInsight.generation;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;

public class PsiElementMemberChooserObject extends MemberChooserObjectBase {
    private final PsiElement myPsiElement;

    public PsiElementMemberChooserObject(PsiElement psiElement, String text) {
        this(psiElement, text, null);
    }

    public PsiElementMemberChooserObject(PsiElement psiElement, String text, Icon icon) {
        super(text, icon);
        myPsiElement = psiElement;
    }

    public PsiElement getPsiElement() {
        return myPsiElement;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PsiElementMemberChooserObject && myPsiElement.equals(((PsiElementMemberChooserObject) o).myPsiElement);
    }

    @Override
    public int hashCode() {
        return myPsiElement.hashCode();
    }
}
