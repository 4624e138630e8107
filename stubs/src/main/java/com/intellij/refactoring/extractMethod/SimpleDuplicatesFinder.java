// Stand-in of the host platform: finds statement ranges written like an extracted fragment, where the fragment's
// parameters may stand for other texts.
package com.intellij.refactoring.extractMethod;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SimpleDuplicatesFinder {
    protected PsiElement myReplacement;
    private final List<PsiElement> myPattern = new ArrayList<>();
    private final Set<String> myParameters = new HashSet<>();

    /**
     * The outputVariables argument is ignored by this stub, while the platform's finder also uses
     * the output variables when it matches a candidate.
     */
    public SimpleDuplicatesFinder(PsiElement first, PsiElement last, AbstractVariableData[] variableData,
                                  Collection<String> outputVariables) {
        myReplacement = first;
        for (PsiElement element = first; element != null; element = element.getNextSibling()) {
            if (isSignificant(element)) myPattern.add(element);
            if (element == last) break;
        }
        for (AbstractVariableData data : variableData) myParameters.add(data.getOriginalName());
    }

    /** The matches in the scope elements and below them, outside the generated method. */
    public List<SimpleMatch> findDuplicates(List<PsiElement> scope, PsiElement generatedMethod) {
        final List<SimpleMatch> result = new ArrayList<>();
        final List<PsiElement> queue = new ArrayList<>(scope);
        while (!queue.isEmpty()) {
            final PsiElement candidate = queue.remove(0);
            if (generatedMethod != null && PsiTreeUtil.isAncestor(generatedMethod, candidate, false)) continue;
            final SimpleMatch match = isDuplicateFragment(candidate);
            if (match != null) {
                result.add(match);
                continue;
            }
            for (PsiElement child = candidate.getFirstChild(); child != null; child = child.getNextSibling()) queue.add(child);
        }
        return result;
    }

    /** The match that starts at the candidate, or null. */
    protected SimpleMatch isDuplicateFragment(PsiElement candidate) {
        if (!canReplace(myReplacement, candidate)) return null;
        PsiElement current = candidate;
        PsiElement last = null;
        final SimpleMatch match = new SimpleMatch(candidate, null);
        for (PsiElement patternElement : myPattern) {
            while (current != null && !isSignificant(current)) current = current.getNextSibling();
            if (current == null || !matches(patternElement, current, match)) return null;
            last = current;
            current = current.getNextSibling();
        }
        final SimpleMatch result = new SimpleMatch(candidate, last);
        result.getChangedParameters().putAll(match.getChangedParameters());
        return result;
    }

    protected boolean canReplace(PsiElement replacement, PsiElement candidate) {
        return !PsiTreeUtil.isAncestor(replacement, candidate, false);
    }

    private boolean matches(PsiElement pattern, PsiElement candidate, SimpleMatch match) {
        if (pattern.getFirstChild() == null && myParameters.contains(pattern.getText())) {
            return candidate.getFirstChild() == null && match.changeParameter(pattern.getText(), candidate.getText());
        }
        if (pattern.getClass() != candidate.getClass()) return false;
        final List<PsiElement> patternChildren = significantChildren(pattern);
        final List<PsiElement> candidateChildren = significantChildren(candidate);
        if (patternChildren.isEmpty()) return candidateChildren.isEmpty() && pattern.getText().equals(candidate.getText());
        if (patternChildren.size() != candidateChildren.size()) return false;
        for (int i = 0; i < patternChildren.size(); i++) {
            if (!matches(patternChildren.get(i), candidateChildren.get(i), match)) return false;
        }
        return true;
    }

    private static List<PsiElement> significantChildren(PsiElement element) {
        final List<PsiElement> result = new ArrayList<>();
        for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (isSignificant(child)) result.add(child);
        }
        return result;
    }

    private static boolean isSignificant(PsiElement element) {
        return !(element instanceof PsiWhiteSpace) && !(element instanceof PsiComment) && !element.getText().trim().isEmpty();
    }
}
