/*
 * Flags class variable names that break the lowercase identifier pattern or length bounds, and
 * offers a rename fix. The visitor checks only occurrences that `UsageAnalyzer` treats as
 * declarations, then applies the shared `isValid`. Invalid names are reported as field errors.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;

public class RubyClassVariableNamingConventionInspection extends ConventionInspection {
  /**
   * The defaults allow names of 2 to 30 characters, and the limits are checked before the regex.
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

  @Nls
  @NotNull
  public String getDisplayName() {
    return "Class variable naming convention";
  }

  @Override
  @NotNull
  public String buildErrorString(Object... args) {
    // Length is checked first, then the regex, in the same order as `isValid`, so the message
    // names the test that actually failed.
    final String name = (String)args[0];
    if (name.length() < getMinLength()) {
      return "Class variable name '#ref' is too short";
    }
    if (name.length() > getMaxLength()) {
      return "Class variable name '#ref' is too long";
    }
    return "Class variable name '#ref' doesn't match regex '" + getRegex() + "' #loc";
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {

    @Override
    public void visitRClassVariable(RClassVariable classVariable) {

      // Non-declaration occurrences return early, so a bad name is reported where it is declared
      // rather than at every use.
      if (!UsageAnalyzer.isDeclaration(classVariable)) return;

      final String name = classVariable.getName();
      if (isValid(name, classVariable)) {
        return;
      }

      registerFieldError(classVariable, name);
    }
  }
}
