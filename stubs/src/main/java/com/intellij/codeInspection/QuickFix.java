// Stand-in of the host platform: a fix offered for a reported problem.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;

public interface QuickFix<D> {
    /** The text shown for this fix. */
    String getName();

    /** The text shared by fixes of one kind, shown when several are applied at once. */
    String getFamilyName();

    void applyFix(Project project, D descriptor);
}
