/*
 * Declares the inspection that flags deprecated Rails usages: buildVisitor creates a
 * Rails3DeprecatedVisitor for each ProblemsHolder and passes it the current showForOldProjects
 * value, while the options panel edits that same public field as a checkbox.
 */
package org.jetbrains.plugins.ruby.rails.inspections.rails3;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.codeInspection.ui.SingleCheckboxOptionsPanel;
import com.intellij.psi.PsiElementVisitor;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

public class Rails3DeprecatedInspection extends RubyInspection {
  @NonNls
  private static final String DEPRECATED_SHORT_NAME = "Rails3Deprecated";

  /**
   * Public and non-final because the options panel binds to it by the field name string
   * "showForOldProjects", so renaming it breaks that binding; when true, the visitor's Rails
   * version tests are bypassed.
   */
  public boolean showForOldProjects = false;

  @NotNull
  @Override
  @Nls
  public String getGroupDisplayName() {
    return RBundle.message("inspection.group.rails.name");
  }

  @NotNull
  @Nls
  public String getDisplayName() {
    return RBundle.message("inspection.rails3.deprecated.name");
  }

  @NotNull
  @Override
  @NonNls
  public String getShortName() {
    return DEPRECATED_SHORT_NAME;
  }

  public boolean isEnabledByDefault() {
    return true;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    return new Rails3DeprecatedVisitor(holder, showForOldProjects);
  }

  public JComponent createOptionsPanel() {
    return new SingleCheckboxOptionsPanel(RBundle.message("inspection.rails3.show.for.old.projects"), this, "showForOldProjects");
  }
}
