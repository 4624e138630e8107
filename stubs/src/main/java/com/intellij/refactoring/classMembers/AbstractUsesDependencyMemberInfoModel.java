// Stand-in of the host platform: moving members away from a class: a member that a chosen one uses but that stays
// behind is a problem.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class AbstractUsesDependencyMemberInfoModel<T extends PsiElement, C extends PsiElement, M extends MemberInfoBase<T>>
        extends DependencyMemberInfoModel<T, M> {
    protected final C myClass;
    private C mySuperClass;
    private final boolean myRecursive;

    public AbstractUsesDependencyMemberInfoModel(C aClass, C superClass, boolean recursive) {
        super(ERROR);
        myClass = aClass;
        mySuperClass = superClass;
        myRecursive = recursive;
    }

    public void setSuperClass(C superClass) {
        mySuperClass = superClass;
    }

    public C getSuperClass() {
        return mySuperClass;
    }

    /** The members the checked ones use, and with recursion those these use in turn. */
    @Override
    protected Set<T> getDependent() {
        final Set<T> result = new LinkedHashSet<>();
        final List<T> queue = new ArrayList<>();
        for (M member : getCheckedMembers()) queue.add(member.getMember());
        while (!queue.isEmpty()) {
            for (T used : getUsedMembers(queue.remove(queue.size() - 1))) {
                if (result.add(used) && myRecursive) queue.add(used);
            }
        }
        return result;
    }
}
