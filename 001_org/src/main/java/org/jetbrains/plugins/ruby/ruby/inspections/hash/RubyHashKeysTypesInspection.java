/*
 * Reports Hash[...] expressions whose arguments RubyHashUtil.checkSyntax rejects. The visitor asks
 * checkSyntax to classify the arguments of each array-indexing element it is given. Two of the
 * resulting kinds become a problem on the whole expression, and every other kind passes without
 * one.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.hash;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArrayIndexing;

public class RubyHashKeysTypesInspection extends RubyInspection {
    @Nls
    @NotNull
    @Override
    public String getDisplayName() {
        return RBundle.message("inspection.hash.keys.types");
    }

    @NotNull
    @Override
    public String getShortName() {
        return "RubyHashKeysTypesInspection";
    }

    @NotNull
    @Override
    public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly) {
        return new RubyHashKeysTypesVisitor(holder);
    }

    private static class RubyHashKeysTypesVisitor extends RubyInspectionVisitor {
        public RubyHashKeysTypesVisitor(ProblemsHolder holder) {
            super(holder);
        }

        @Override
        public void visitRArrayIndexing(RArrayIndexing e) {
            // checkSyntax returns NO_ACTION_TYPE for anything not written as Hash[...], so
            // ordinary indexing such as a[1] is never reported here.
            RubyHashType hashType = RubyHashUtil.checkSyntax(e);
            // Any other kind, such as ARRAY_TYPE, ASSOC_TYPE or LIST_TYPE, has no case and
            // registers nothing.
            switch (hashType) {
                case BAD_SYNTAX_TYPE:
                    registerProblem(e, RBundle.message("inspection.hash.keys.types"));
                    break;
                case ODD_NUMBER_OF_PARAMETERS_TYPE:
                    registerProblem(e, RBundle.message("inspection.duplicated.keys.in.hash.msg1"));
                    break;
            }
        }
    }
}
