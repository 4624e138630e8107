// Stand-in of the host platform: told when members are checked or unchecked.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public interface MemberInfoChangeListener<T extends PsiElement, M extends MemberInfoBase<T>> {
    void memberInfoChanged(MemberInfoChange<T, M> event);
}
