// Stand-in of the host platform: an inspection that looks at one file at a time through a visitor.
package com.intellij.codeInspection;

import com.intellij.psi.PsiElementVisitor;

public abstract class LocalInspectionTool extends InspectionProfileEntry {
    public abstract PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly);

    public PsiElementVisitor buildVisitor(ProblemsHolder holder, boolean isOnTheFly, LocalInspectionToolSession session) {
        return buildVisitor(holder, isOnTheFly);
    }

    /** Called before the visitors of a session run. */
    public void inspectionStarted(LocalInspectionToolSession session, boolean isOnTheFly) {
    }

    /** Called after the visitors of a session ran. */
    public void inspectionFinished(LocalInspectionToolSession session, ProblemsHolder problemsHolder) {
    }
}
