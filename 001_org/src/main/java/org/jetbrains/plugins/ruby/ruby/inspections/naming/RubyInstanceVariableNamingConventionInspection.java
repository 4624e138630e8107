/*
 * Reports instance variable declarations whose names fail the convention check. The defaults are a
 * lowercase identifier pattern (or a RubyMotion-specific one) and a length range of 2 to 30. The
 * visitor ignores non-declaring occurrences and validates the value returned by getName with no
 * characters removed. The same name is passed to registerFieldError. buildErrorString picks the
 * length message first, and the pattern message otherwise.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class RubyInstanceVariableNamingConventionInspection extends ConventionInspection {
    /**
     * The minimum is measured on the full getName value, because no prefix is stripped for
     * instance variables.
     */
    private static final int defaultMinLength = 2;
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
        return "Instance variable naming convention";
    }

    @Override
    @NotNull
    public String buildErrorString(Object... args) {
        // args[0] is expected to hold the same unstripped name the visitor validated. The
        // too-short check wins over the too-long check, and both win over the pattern message.
        String constName = (String) args[0];
        if (constName.length() < getMinLength()) {
            return "Instance variable name '#ref' is too short";
        }
        if (constName.length() > getMaxLength()) {
            return "Instance variable name '#ref' is too long";
        }
        return "Instance variable name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }

    @Override
    public RubyInspectionVisitor buildVisitor() {
        return new NamingConventionsVisitor();
    }

    private class NamingConventionsVisitor extends RubyInspectionVisitor {
        @Override
        public void visitRInstanceVariable(final RInstanceVariable variable) {
            // Only declaring occurrences are checked, so each later read of the variable is not
            // reported again.
            if (!UsageAnalyzer.isDeclaration(variable)) {
                return;
            }
            String name = variable.getName();
            // Both validation and reporting use the same name string, so the message's length test
            // agrees with isValid's result.
            if (!isValid(name, variable)) {
                registerFieldError(variable, name);
            }
        }
    }
}
