// Stand-in of the host platform: collects the problems an inspection's visitor reports in one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects each reported problem in a plain list, in report order; unlike the platform's holder,
 * it takes no inspection manager and ignores the on-the-fly flag.
 */
public class ProblemsHolder {
    private final PsiFile myFile;
    private final List<ProblemDescriptor> myProblems = new ArrayList<>();

    public ProblemsHolder(PsiFile file, boolean onTheFly) {
        myFile = file;
    }

    public void registerProblem(PsiElement element, String description, LocalQuickFix... fixes) {
        registerProblem(element, description, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, fixes);
    }

    public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType,
                                LocalQuickFix... fixes) {
        registerProblem(new ProblemDescriptorBase(element, description, highlightType, fixes));
    }

    public void registerProblem(ProblemDescriptor problem) {
        myProblems.add(problem);
    }

    public List<ProblemDescriptor> getResults() {
        return myProblems;
    }

    public PsiFile getFile() {
        return myFile;
    }

    public Project getProject() {
        return myFile == null ? null : myFile.getProject();
    }

    /** A problem on the part of the element given by the range, relative to the element's start. */
    public void registerProblem(PsiElement element, String description, ProblemHighlightType highlightType,
                                com.intellij.openapi.util.TextRange rangeInElement, LocalQuickFix... fixes) {
        registerProblem(new ProblemDescriptorBase(element, description, highlightType, rangeInElement, fixes));
    }
}
