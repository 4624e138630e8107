// Stand-in of the host platform: the members whose checked state changed.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;

public class MemberInfoChange<T extends PsiElement, M extends MemberInfoBase<T>> {
    private final Collection<M> myChangedMembers;

    public MemberInfoChange(Collection<M> changedMembers) {
        myChangedMembers = new ArrayList<>(changedMembers);
    }

    public Collection<M> getChangedMembers() {
        return myChangedMembers;
    }
}
