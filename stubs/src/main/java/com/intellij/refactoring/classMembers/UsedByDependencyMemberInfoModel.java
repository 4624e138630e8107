// Stand-in of the host platform: moving members down from a class: a member that stays but uses a chosen one is a
// problem.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.LinkedHashSet;
import java.util.Set;

public class UsedByDependencyMemberInfoModel<T extends PsiElement, C extends PsiElement, M extends MemberInfoBase<T>>
        extends DependencyMemberInfoModel<T, M> {
    protected final C myClass;

    public UsedByDependencyMemberInfoModel(C aClass) {
        super(ERROR);
        myClass = aClass;
    }

    @Override
    protected Set<T> getDependent() {
        final Set<T> chosen = new LinkedHashSet<>();
        for (M member : getCheckedMembers()) chosen.add(member.getMember());
        final Set<T> result = new LinkedHashSet<>();
        for (M member : myMembers.values()) {
            if (member.isChecked()) continue;
            for (T used : getUsedMembers(member.getMember())) {
                if (chosen.contains(used)) result.add(member.getMember());
            }
        }
        return result;
    }
}
