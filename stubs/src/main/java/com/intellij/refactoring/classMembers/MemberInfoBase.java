// Stand-in of the host platform: a member of a class as a refactoring that moves members lists it: checked or not.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

public abstract class MemberInfoBase<T extends PsiElement> {
    protected final T myMember;
    protected boolean isStatic;
    protected String displayName;
    /** Whether the member overrides (true) or implements (false) one of a superclass; null for neither. */
    protected Boolean overrides;
    private boolean myChecked;

    public MemberInfoBase(T member) {
        myMember = member;
    }

    public T getMember() {
        return myMember;
    }

    public boolean isStatic() {
        return isStatic;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Boolean getOverrides() {
        return overrides;
    }

    public boolean isChecked() {
        return myChecked;
    }

    public void setChecked(boolean checked) {
        myChecked = checked;
    }
}
