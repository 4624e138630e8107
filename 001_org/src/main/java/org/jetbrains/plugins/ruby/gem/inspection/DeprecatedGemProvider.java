package org.jetbrains.plugins.ruby.gem.inspection;

import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.openapi.extensions.ExtensionPointName;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemDependency;

/**
 * Knows gems (or versions of them) that should no longer be required, why, and how to require something better.
 */
public interface DeprecatedGemProvider {
  ExtensionPointName<DeprecatedGemProvider> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.deprecatedGemProvider");

  /**
   * Whether the gem, as the dependency requires it (if known), is one to warn about.
   */
  boolean isDeprecated(@NotNull String gemName, @Nullable GemDependency gemDependency);

  @NotNull
  String getWarningMessage(@NotNull String gemName, @Nullable GemDependency gemDependency);

  @NotNull
  LocalQuickFix[] getQuickFixes(@NotNull String gemName, @Nullable GemDependency gemDependency);
}
