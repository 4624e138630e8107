/*
 * Reports method definitions whose names fail the convention check. The defaults are a lowercase
 * identifier pattern that allows one trailing "!", "?" or "=", and a length range of 2 to 30. The
 * visitor skips a method whose nearest enclosing RContainer is an RObjectClass. For any other
 * method with an invalid name, it searches for a super method and reports only when none is found.
 * buildErrorString chooses the too-short, too-long or pattern message in that order.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RubyInstanceMethodNamingConventionInspection extends ConventionInspection {
    private static final int defaultMinLength = 2;
    private static final int defaultMaxLength = 30;

    @Override
    protected String getDefaultRegex() {
        // The optional suffix admits names like "save!", "valid?" and "name=". The suffix
        // character still counts toward the length bounds.
        return TextUtil.IDENTIFIER_LOWERCASE_PATTERN.pattern() + "[!?=]?";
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
        return "Instance method naming convention";
    }

    @Override
    @NotNull
    public String buildErrorString(Object... args) {
        // The length tests take priority. With a minimum of 2, a one-letter name reports "too
        // short" even if it would also miss the pattern.
        String constName = (String) args[0];
        if (constName.length() < getMinLength()) {
            return "Method name '#ref' is too short";
        }
        if (constName.length() > getMaxLength()) {
            return "Method name '#ref' is too long";
        }
        return "Method name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }

    @Override
    public RubyInspectionVisitor buildVisitor() {
        return new NamingConventionsVisitor();
    }

    private class NamingConventionsVisitor extends RubyInspectionVisitor {
        @Override
        public void visitRMethod(RMethod method) {
            // Methods whose nearest container is an RObjectClass are not checked at all.
            if (PsiTreeUtil.getParentOfType(method, RContainer.class) instanceof RObjectClass) {
                return;
            }
            final String name = method.getName();
            if (!isValid(name, method)) {
                // The super-method search runs only after the name has already failed. If a super
                // method is found, nothing is reported, so an overriding method is not flagged for
                // a name it shares with its parent.
                if (RubySuperMethodsSearch.search(method).findFirst() != null) {
                    return;
                }
                registerMethodError(method, name);
            }
        }
    }
}
