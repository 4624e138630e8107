// Stand-in of the host platform: which members may be chosen and what choosing them would break.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public interface MemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> extends MemberInfoChangeListener<T, M> {
    int OK = 0;
    int WARNING = 1;
    int ERROR = 2;

    boolean isMemberEnabled(M member);

    boolean isCheckedWhenDisabled(M member);

    boolean isAbstractEnabled(M member);

    boolean isAbstractWhenDisabled(M member);

    /** OK, WARNING or ERROR for the member as the members are checked now. */
    int checkForProblems(M member);

    String getTooltipText(M member);
}
