/*
 * Reports method, block, lambda and rescue parameters whose names break a naming convention, using
 * the checks inherited from ConventionInspection. The visitor keeps identifiers that UsageAnalyzer
 * classifies as parameters and drops the kinds switched off by the three ignore flags. It then
 * registers an error for names that fail isValid. The flags are public fields bound by name to the
 * option checkboxes, so renaming a field would also need its string in createExtraOptions changed.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;
import com.intellij.util.ui.CheckBox;

import java.util.Arrays;
import java.util.Collection;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.usages.UsageAnalyzer;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyParameterNamingConventionInspection extends ConventionInspection {
  /**
   * All three ignore flags default to true, so by default only parameters outside blocks, lambdas
   * and rescue clauses are checked.
   */
  public boolean m_ignoreBlockParameters = true;
  public boolean m_ignoreRescueParameters = true;
  public boolean m_ignoreLambdaParameters = true;

  private final static int defaultMinLength = 1;
  private final static int defaultMaxLength = 20;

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
    return "Parameter naming convention";
  }

  @NotNull
  @Override
  public String buildErrorString(Object... args) {
    String name = (String) args[0];
    if (name.length() < getMinLength()) return "Parameter name '#ref' is too short";
    if (name.length() > getMaxLength()) return "Parameter name '#ref' is too long";
    return "Parameter name '#ref' doesn't match regex '" + getRegex() + "' #loc";
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {
    @Override
    public void visitRIdentifier(RIdentifier variable) {
      if (!UsageAnalyzer.isParameter(variable)) return;
      // The block flag covers both block parameters and block-call local declarations, so turning
      // it off reports both kinds.
      if (m_ignoreBlockParameters && (UsageAnalyzer.isBlockCallLocalDeclaration(variable) || UsageAnalyzer.isBlockParameter(variable))) return;
      if (m_ignoreLambdaParameters && UsageAnalyzer.isLambdaParameter(variable)) return;
      if (m_ignoreRescueParameters && UsageAnalyzer.isRescueParameter(variable)) return;

      String name = variable.getName();
      if (isValid(name, variable)) return;

      registerVariableError(variable, name);
    }
  }

  /**
   * Each CheckBox refers to its field by name string, which must match the field declarations
   * exactly.
   */
  @Override
  public Collection<? extends JComponent> createExtraOptions() {
    return Arrays.asList(
            new CheckBox("Ignore for block parameters", this, "m_ignoreBlockParameters"),
            new CheckBox("Ignore for lambda parameters", this, "m_ignoreLambdaParameters"),
            new CheckBox("Ignore for rescue parameters", this, "m_ignoreRescueParameters"));
  }
}
