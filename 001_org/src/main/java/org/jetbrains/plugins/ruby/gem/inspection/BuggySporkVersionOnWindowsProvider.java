/*
 * Decides whether a spork entry in a Gemfile should be reported, and offers the same message and
 * quick fix for every case it reports. Only isDeprecated looks at its arguments, while the message
 * and the quick fix are built from the fixed requirement constant alone.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.SystemInfo;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.ReplaceGemDependencyQuickFix;

/**
 * On Windows (or in unit tests) reports spork dependencies that allow no version newer than 0.8.5.
 */
public class BuggySporkVersionOnWindowsProvider implements DeprecatedGemProvider {
  /**
   * The same requirement appears in both the warning text and the replacement that the quick fix
   * writes.
   */
  public static final String FIXED_SPORK_GEM_VERSION_REQUIREMENT = ">=0.9.0.rc9";

  @Override
  public boolean isDeprecated(@NotNull String gemName, @Nullable GemDependency gemDependency) {
    // The platform is checked first, so outside Windows and outside unit tests no spork dependency
    // is ever reported.
    if (!SystemInfo.isWindows && !ApplicationManager.getApplication().isUnitTestMode()) return false;

    if (gemDependency == null || !gemName.equals("spork")) {
      return false;
    }
    final String versionConstraints = gemDependency.getVersionString();
    // A spork entry that has no version string is not reported.
    if (StringUtil.isEmpty(versionConstraints)) {
      return false;
    }
    final GemDependency fixedVersionDependency = GemDependency.create("spork", ">0.8.5");
    // Reports the dependency when it cannot eat ">0.8.5", as judged by GemDependency.canEat.
    return !gemDependency.canEat(fixedVersionDependency);
  }

  @NotNull
  @Override
  public String getWarningMessage(@NotNull String gemName, @Nullable GemDependency gemDependency) {
    // The " on Windows" suffix is part of the message even when the report came from unit-test
    // mode.
    return RBundle.message("gems.inspection.deprecated.gem.better.use.other.version", FIXED_SPORK_GEM_VERSION_REQUIREMENT, " on Windows");
  }

  @NotNull
  @Override
  public LocalQuickFix[] getQuickFixes(@NotNull String gemName, @Nullable GemDependency gemDependency) {
    return new LocalQuickFix[] {new ReplaceGemDependencyQuickFix("spork", "spork", FIXED_SPORK_GEM_VERSION_REQUIREMENT)};
  }
}
