/*
 * Flags each Ruby class variable that the visitor reaches as a problem. buildVisitor binds a
 * visitor to the ProblemsHolder, and that visitor's visitRClassVariable hook reports the variable
 * it is given, with no further checks.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.classvariables;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public class RubyClassVariableUsageInspection extends RubyInspection {
    /**
     * getShortName returns this unchanged, and it serves as the inspection's identifier.
     */
    @NonNls private static final String inspectionId = "RubyClassVariableUsageInspection";

    @Nls
    @NotNull
    public String getDisplayName() {
        return RBundle.message("inspection.classvariables.name");
    }

    @Override
    @NotNull
    public String getShortName() {
        return inspectionId;
    }

    /**
     * isOnTheFly is ignored, so editor highlighting and batch runs get the same visitor.
     */
    @Override
    @NotNull
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyClassVariableVisitor(holder);
    }

    private static class RubyClassVariableVisitor extends RubyInspectionVisitor {
        public RubyClassVariableVisitor(@NotNull ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRClassVariable(RClassVariable variable) {
            reportProblem(variable);
        }

        /**
         * The message reuses the display-name key, so the reported text is the inspection's own
         * name.
         */
        private void reportProblem(PsiElement element) {
            registerProblem(element, RBundle.message("inspection.classvariables.name"));
        }
    }
}
