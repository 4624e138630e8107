/*
 * Reports global variable declarations whose names fail the convention check once the first
 * character is dropped. The defaults are a lowercase identifier pattern (or a RubyMotion-specific
 * one) and a length range of 1 to 30. The visitor skips non-declarations and passes the stripped
 * name both to isValid and to the error registration. buildErrorString picks a message by length
 * first, then falls back to the pattern mismatch.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;

public class RubyGlobalVariableNamingConventionInspection extends ConventionInspection {
    /**
     * The minimum applies to the name after the first character is removed. For "$x", the checked
     * name is "x", whose length of 1 meets the bound.
     */
    private static final int defaultMinLength = 1;
    private static final int defaultMaxLength = 30;

    @Override
    protected String getDefaultRegex() {
        return TextUtil.IDENTIFIER_LOWERCASE_PATTERN.pattern();
    }

    @Override
    protected String getMotionDefaultRegex() {
        return RubyMotionUtil.getInstance().getRubyMotionIdentifierRegex();
    }

    @Override
    protected int getDefaultMinLength() {
        return defaultMinLength;
    }

    @Override
    protected int getDefaultMaxLength() {
        return defaultMaxLength;
    }

    @Override
    protected RubyFix buildFix(PsiElement place) {
        return new RubyRenameFix();
    }

    @Override
    protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
        return true;
    }

    @NotNull
    @Nls
    public String getDisplayName() {
        return "Global variable naming convention";
    }

    @Override
    @NotNull
    public String buildErrorString(Object... args) {
        // args[0] is expected to be the stripped name, so the length comparisons here count the
        // same characters that isValid saw.
        String constName = (String) args[0];
        if (constName.length() < getMinLength()) {
            return "Global variable name '#ref' is too short";
        }
        if (constName.length() > getMaxLength()) {
            return "Global variable name '#ref' is too long";
        }
        return "Global variable name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }

    @Override
    public RubyInspectionVisitor buildVisitor() {
        return new NamingConventionsVisitor();
    }

    private class NamingConventionsVisitor extends RubyInspectionVisitor {
        @Override
        public void visitRGlobalVariable(final RGlobalVariable variable) {
            if (!UsageAnalyzer.isDeclaration(variable)) {
                return;
            }
            // substring(1) removes the leading character before validation. This means the pattern
            // and the length bounds never see it.
            String name = variable.getName().substring(1);
            if (isValid(name, variable)) {
                return;
            }

            // The stripped name is passed on, which keeps the message's length test consistent
            // with the visitor's check.
            registerGlobalVariableError(variable, name);
        }
    }
}
