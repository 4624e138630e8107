/*
 * Reports Ruby constant declarations whose names fail the shared convention check. The defaults
 * handed to the base inspection are an uppercase-constant pattern (or a RubyMotion-specific one)
 * and a length range of 3 to 30. The visitor drops a candidate as soon as one filter applies, in
 * this order: not a declaration, name already valid, type presented as "Class" or "Struct", or a
 * right-hand side that reads as Class.new or Struct.new. Only a constant that passes all four
 * filters is registered as an error. The message text is then chosen from the name's length
 * against the configured bounds.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssignmentExpression;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RDoBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RConstant;

public class RubyConstantNamingConventionInspection extends ConventionInspection {
    /**
     * Default length bounds. For example, a constant named "AB" has length 2, which is below 3, so
     * it gets the too-short message.
     */
    private static final int defaultMinLength = 3;
    private static final int defaultMaxLength = 30;

    /**
     * These are compared by exact string equality against text taken from the assignment's
     * right-hand side, so any other spelling of the call does not match.
     */
    private static final String classNewCall = "Class.new";
    private static final String structNewCall = "Struct.new";

    @Override
    protected String getDefaultRegex() {
        return TextUtil.CONST_UPPERCASE_PATTERN.pattern();
    }

    @Override
    protected String getMotionDefaultRegex() {
        return RubyMotionUtil.getInstance().getRubyMotionConstantRegex();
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
        return "Constant naming convention";
    }

    @Override
    @NotNull
    public String buildErrorString(Object... args) {
        // args[0] is expected to hold the name. The length checks run before the pattern message,
        // so a name that is both short and off-pattern, such as "ab" with a minimum of 3, reports
        // "too short".
        String constName = (String) args[0];
        if (constName.length() < getMinLength()) {
            return "Constant name '#ref' is too short";
        }
        if (constName.length() > getMaxLength()) {
            return "Constant name '#ref' is too long";
        }
        return "Constant name '#ref' doesn't match regex '" + getRegex() + "' #loc";
    }

    @Override
    public RubyInspectionVisitor buildVisitor() {
        return new NamingConventionsVisitor();
    }

    private class NamingConventionsVisitor extends RubyInspectionVisitor {
        @Override
        public void visitRConstant(final RConstant constant) {
            // Only declaring occurrences are checked, so each use of a badly named constant is not
            // reported again.
            if (!UsageAnalyzer.isDeclaration(constant)) {
                return;
            }
            String name = constant.getName();
            if (isValid(name, constant)) {
                return;
            }
            // Names with a Class or Struct type are exempt even when they fail the pattern. This
            // check runs before the costlier look at the parent assignment.
            String typeName = constant.getType().getPresentableName();
            if ("Class".equals(typeName) || "Struct".equals(typeName)) {
                return;
            }

            // Constants assigned to Class.new or Struct.new are skipped
            PsiElement parent = constant.getParent();
            if (parent != null && parent instanceof RAssignmentExpression) {
                RAssignmentExpression assignmentExpression = (RAssignmentExpression) parent;
                RPsiElement value = assignmentExpression.getValue();
                if (value != null) {
                    // The whole value text is the fallback. A plain call is replaced by its
                    // command, and a do-block call is replaced by the text of its call part
                    // without the block.
                    String rhsMethod = value.getText();
                    if (value instanceof RCall) {
                        RCall rhsCall = (RCall) value;
                        rhsMethod = rhsCall.getCommand();
                    } else if (value instanceof RDoBlockCall) {
                        RDoBlockCall rhsDoBlockCall = (RDoBlockCall) value;
                        rhsMethod = rhsDoBlockCall.getCall().getText();
                    }
                    if (classNewCall.equals(rhsMethod) || structNewCall.equals(rhsMethod)) {
                        return;
                    }
                }
            }

            // Reached only when the name is invalid and none of the exemptions applied.
            registerConstantError(constant, name);
        }
    }
}
