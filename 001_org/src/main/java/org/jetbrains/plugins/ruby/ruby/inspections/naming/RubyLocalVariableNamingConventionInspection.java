/*
 * Reports local variables whose declared names break a naming convention, reusing the shared
 * checks inherited from ConventionInspection. The visitor filters identifiers down to declarations
 * of local variables, asks isValid about the name, and registers an error when it fails. That
 * error's text is chosen by buildErrorString, and the offered fix is a rename that is only built
 * for on-the-fly errors.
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
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyLocalVariableNamingConventionInspection extends ConventionInspection {

  private final static int defaultMinLength = 1;
  /**
   * Local variables default to a limit of 30 characters, compared with 20 for parameters.
   */
  private final static int defaultMaxLength = 30;

  @Override
  protected String getDefaultRegex() {
    return TextUtil.IDENTIFIER_LOWERCASE_PATTERN.pattern();
  }

  @Override
  protected String getMotionDefaultRegex() {
    return RubyMotionUtil.getInstance().getRubyMotionIdentifierRegex();
  }

  @Override
  protected int getDefaultMinLength() { return defaultMinLength; }

  @Override
  protected int getDefaultMaxLength() { return defaultMaxLength; }

  @Override
  protected RubyFix buildFix(PsiElement holder) {
    return new RubyRenameFix();
  }

  @Override
  protected boolean buildQuickFixesOnlyForOnTheFlyErrors() {
    return true;
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return "Local variable naming convention";
  }

  /**
   * The message is picked in a fixed order: too short, then too long, then regex mismatch. With a
   * maximum of 30, a 31-character name gets "too long" even if it would also fail the regex.
   */
  @NotNull
  @Override
  public String buildErrorString(Object... args) {
    String name = (String) args[0];
    if (name.length() < getMinLength()) return "Local variable name '#ref' is too short";
    if (name.length() > getMaxLength()) return "Local variable name '#ref' is too long";
    return "Local variable name '#ref' doesn't match regex '" + getRegex() + "' #loc";
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRIdentifier(RIdentifier variable) {
      // Only declarations are checked, so later uses of a badly named variable are not reported
      // again.
      if (!variable.isLocalVariable()) return;
      if (!UsageAnalyzer.isDeclaration(variable)) return;

      String name = variable.getName();
      // isValid receives the element as well as the name.
      if (isValid(name, variable)) return;

      registerVariableError(variable, name);
    }
  }
}
