/*
 * Declares the milhouse-spork gem deprecated in favour of spork by handing both names to the base
 * provider.
 */
package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.inspection.quickfixes.ReplaceGemDependencyQuickFix;

public class MilhouseSporkGemDeprecationProvider extends BaseDeprecatedGemProvider {
  public MilhouseSporkGemDeprecationProvider() {
    super("milhouse-spork", "spork");
  }

  @NotNull
  @Override
  public LocalQuickFix[] getQuickFixes(@NotNull String gemName, @Nullable GemDependency dependency) {
    // Always offers one fix, which swaps the dependency for spork with requirement >=0.9.0.rc9,
    // regardless of the dependency passed in.
    return new LocalQuickFix[]{new ReplaceGemDependencyQuickFix(gemName, "spork", ">=0.9.0.rc9")};
  }
}
