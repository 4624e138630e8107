/*
 * Registers the i18n key inspection under a fixed short name and a localized display name, on by
 * default. Each inspected file gets an I18nKeyInspectionVisitor that reports to the given holder.
 */
package org.jetbrains.plugins.ruby.i18n.inspection;

import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.psi.PsiElementVisitor;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.inspections.RubyInspection;

/**
 * Checks the keys of i18n translate calls against the module's locale files.
 */
public class I18nKeyInspection extends RubyInspection {
  @NonNls
  private static final String shortName = "RailsI18nKeyInspection";
  /**
   * Looked up once, at class initialization, not on each call.
   */
  private static final String displayName = RBundle.message("inspection.rails.i18n.key.name");

  @Nls
  @NotNull
  public String getDisplayName() {
    return displayName;
  }

  @Override
  @NotNull
  public String getShortName() {
    return shortName;
  }

  @Override
  @NotNull
  public PsiElementVisitor buildVisitor(@NotNull final ProblemsHolder holder, final boolean isOnTheFly) {
    // isOnTheFly is not passed on, so the visitor works the same in the editor and in batch runs.
    return new I18nKeyInspectionVisitor(holder);
  }

  public boolean isEnabledByDefault() {
    return true;
  }
}
