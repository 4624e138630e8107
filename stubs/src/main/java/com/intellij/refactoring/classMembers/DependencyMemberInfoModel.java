// Stand-in of the host platform: a member model whose problems come from how the members depend on each other: a
// member that is not checked but that the graph finds dependent has a problem.
package com.intellij.refactoring.classMembers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class DependencyMemberInfoModel<T extends PsiElement, M extends MemberInfoBase<T>> implements MemberInfoModel<T, M> {
    /** The members seen so far, by their elements. */
    protected final Map<T, M> myMembers = new LinkedHashMap<>();
    private final int myProblemLevel;

    protected DependencyMemberInfoModel(int problemLevel) {
        myProblemLevel = problemLevel;
    }

    /** The members that the checked ones make dependent. */
    protected abstract Set<T> getDependent();

    @Override
    public int checkForProblems(M member) {
        if (member.isChecked()) return OK;
        return getDependent().contains(member.getMember()) ? doCheck(member, myProblemLevel) : OK;
    }

    /** The problem level to report for a dependent member; the found level unless a subclass says otherwise. */
    protected int doCheck(M memberInfo, int problem) {
        return problem;
    }

    @Override
    public void memberInfoChanged(MemberInfoChange<T, M> event) {
        for (M member : event.getChangedMembers()) {
            myMembers.put(member.getMember(), member);
        }
    }

    @Override
    public boolean isMemberEnabled(M member) {
        return true;
    }

    @Override
    public boolean isCheckedWhenDisabled(M member) {
        return false;
    }

    @Override
    public boolean isAbstractEnabled(M member) {
        return false;
    }

    @Override
    public boolean isAbstractWhenDisabled(M member) {
        return false;
    }

    @Override
    public String getTooltipText(M member) {
        return getDependent().contains(member.getMember()) ? "Depends on the chosen members" : null;
    }

    /** The other known members whose elements the member's element refers to. */
    protected Set<T> getUsedMembers(T member) {
        final Set<T> result = new LinkedHashSet<>();
        final List<PsiElement> queue = new ArrayList<>();
        queue.add(member);
        while (!queue.isEmpty()) {
            final PsiElement element = queue.remove(queue.size() - 1);
            for (PsiReference reference : element.getReferences()) {
                final PsiElement target = reference.resolve();
                for (T other : myMembers.keySet()) {
                    if (other != member && target != null && (other == target || other.equals(target.getParent()))) result.add(other);
                }
            }
            for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) queue.add(child);
        }
        return result;
    }

    protected Collection<M> getCheckedMembers() {
        final List<M> result = new ArrayList<>();
        for (M member : myMembers.values()) {
            if (member.isChecked()) result.add(member);
        }
        return result;
    }
}
