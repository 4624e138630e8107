// Stand-in of the host platform: runs a local inspection over a file as the host's highlighting does. The tool's
// visitor is handed every element of the file; a problem stays unless the tool says it is suppressed at its element.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;

import java.util.ArrayList;
import java.util.List;

public final class InspectionEngine {
    private InspectionEngine() {
    }

    public static List<ProblemDescriptor> inspect(LocalInspectionTool tool, PsiFile file, boolean isOnTheFly) {
        final ProblemsHolder holder = new ProblemsHolder(file, isOnTheFly);
        final PsiElementVisitor visitor = tool.buildVisitor(holder, isOnTheFly);
        file.accept(new PsiRecursiveElementVisitor() {
            @Override
            public void visitElement(PsiElement element) {
                element.accept(visitor);
                super.visitElement(element);
            }
        });
        final List<ProblemDescriptor> problems = new ArrayList<>();
        for (ProblemDescriptor problem : holder.getResults()) {
            if (!tool.isSuppressedFor(problem.getPsiElement())) problems.add(problem);
        }
        return problems;
    }
}
