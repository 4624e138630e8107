/*
 * Flags class-level method names that break the convention and offers a rename fix. Methods are
 * checked in two cases: a plain method whose nearest enclosing container is an `RObjectClass`, or
 * any singleton method. A name that fails `isValid` is still not reported if a super method is
 * found, since its name comes from the method it overrides. The error text picks its reason using
 * the same order as `isValid`: too short, then too long, then the regex.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RubyClassMethodNamingConventionInspection extends ConventionInspection {
    private static final int defaultMinLength = 2;
    private static final int defaultMaxLength = 30;


    @Override
    protected String getDefaultRegex() {
        // Appends alternatives to the lowercase identifier pattern. One allows a single trailing
        // `!`, `?` or `=`. The other allows `[]` or `[]=`, which are 2 and 3 characters long, so
        // both meet the minimum length of 2.
        return TextUtil.IDENTIFIER_LOWERCASE_PATTERN.pattern() + "[!?=]?|\\[\\]=?";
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

    @Nls
    @NotNull
    public String getDisplayName() {
        return "Class method naming convention";
    }

    @Override
    @NotNull
    public String buildErrorString(Object... args) {
        // The length checks repeat those in `isValid`, so the reported reason matches the one that
        // failed. A name within bounds must have failed the regex.
        final String name = (String) args[0];
        if (name.length() < getMinLength()) {
            return "Class method name '#ref' is too short";
        }
        if (name.length() > getMaxLength()) {
            return "Class method name '#ref' is too long";
        }
        return "Class method name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }

    @Override
    public RubyInspectionVisitor buildVisitor() {
        return new NamingConventionsVisitor();
    }

    private class NamingConventionsVisitor extends RubyInspectionVisitor {

        @Override
        public void visitRMethod(RMethod method) {
            // Only a method whose nearest `RContainer` ancestor is an `RObjectClass` counts as a
            // class method here. Instance methods in ordinary classes and modules are skipped.
            final PsiElement container = PsiTreeUtil.getParentOfType(method, RContainer.class);
            if (container instanceof RObjectClass) {
                checkMethod(method);
            }
        }

        @Override
        public void visitRSingletonMethod(RSingletonMethod method) {
            checkMethod(method);
        }

        private void checkMethod(RMethod method) {
            final String name = method.getName();
            if (isValid(name, method)) {
                return;
            }

            // Overriding methods are left alone even when their names are invalid, because
            // renaming them would break the override.
            if (RubySuperMethodsSearch.search(method).findFirst() != null) {
                return;
            }
            registerMethodError(method, name);
        }
    }


}
