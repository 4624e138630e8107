/*
 * Each instance reports one fixed gem name and offers one replacement, both set by a subclass
 * through the constructor. Every inspection call compares the name it is given, then builds the
 * message and the fix from the stored replacement; no other state is kept.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.ReplaceGemDependencyQuickFix;

/**
 * A gem replaced by another one: any version of the deprecated gem is warned about, and the fix requires the
 * other gem instead.
 */
public abstract class BaseDeprecatedGemProvider implements DeprecatedGemProvider {
  @NonNls private final String myDeprecatedGemName;
  @NonNls private final String myReplacementGemName;

  protected BaseDeprecatedGemProvider(@NotNull final String deprecatedGemName, @NotNull final String replacementGemName) {
    myDeprecatedGemName = deprecatedGemName;
    myReplacementGemName = replacementGemName;
  }

  @Override
  public boolean isDeprecated(@NotNull final String gemName, @Nullable final GemDependency gemDependency) {
    // The match is on the exact name, case included, and ignores the dependency, so every version
    // of the gem counts.
    return myDeprecatedGemName.equals(gemName);
  }

  @NotNull
  @Override
  public String getWarningMessage(@NotNull final String gemName, @Nullable final GemDependency gemDependency) {
    return RBundle.message("gems.inspection.deprecated.gem.better.use.other.gem", gemName, myReplacementGemName);
  }

  @NotNull
  @Override
  public LocalQuickFix[] getQuickFixes(@NotNull final String gemName, @Nullable final GemDependency gemDependency) {
    // A new fix is built on each call; it names the reported gem and the stored replacement.
    return new LocalQuickFix[]{new ReplaceGemDependencyQuickFix(gemName, myReplacementGemName, null)};
  }
}
