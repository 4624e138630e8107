/*
 * Flags class and module names that break the configured constant-style pattern or length bounds,
 * and offers a rename fix. Its visitor sends both classes and modules through one check that uses
 * the shared `isValid`. An empty name passes that check, so anonymous containers are never
 * reported.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.naming;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.motion.RubyMotionUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspectionVisitor;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyFix;
import org.jetbrains.plugins.ruby.ruby.inspections.fixes.RubyRenameFix;
import org.jetbrains.plugins.ruby.ruby.lang.TextUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class RubyClassModuleNamingConventionInspection extends ConventionInspection {
  /**
   * Class and module names must have at least 3 characters by default, so a 2-character name such
   * as `IO` is reported as too short unless the limit is changed.
   */
  private static final int defaultMinLength = 3;
  private static final int defaultMaxLength = 30;

  @Override
  protected String getDefaultRegex() {
    return TextUtil.CID_PATTERN.pattern();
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

  @Nls
  @NotNull
  public String getDisplayName() {
    return "Class/module naming convention";
  }

  @Override
  @NotNull
  public String buildErrorString(Object... args) {
    // The length checks follow the same order as `isValid`, so a name within bounds is reported as
    // a regex mismatch, with the current pattern shown in the message.
    final String name = (String)args[0];
    if (name.length() < getMinLength()) {
      return "Class/module name '#ref' is too short";
    }
    if (name.length() > getMaxLength()) {
      return "Class/module name '#ref' is too long";
    }
    return "Class/module name '#ref' doesn't match regex '" + getRegex() + "' #loc";
  }

  @Override
  public RubyInspectionVisitor buildVisitor() {
    return new NamingConventionsVisitor();
  }

  private class NamingConventionsVisitor extends RubyInspectionVisitor {

    @Override
    public void visitRClass(RClass aClass) {
      checkContainer(aClass);
    }

    @Override
    public void visitRModule(RModule module) {
      checkContainer(module);
    }

    /**
     * Classes and modules share this path, so any change here affects both.
     */
    private void checkContainer(RContainer container) {
      final String name = container.getName();

      if (isValid(name, container)) {
        return;
      }

      registerContainerError(container, name);
    }
  }
}
