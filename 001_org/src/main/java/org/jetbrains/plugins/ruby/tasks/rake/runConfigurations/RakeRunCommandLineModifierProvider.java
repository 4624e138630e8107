package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Lets other parts set up the environment of a rake run whose test results are shown in the test runner.
 */
public interface RakeRunCommandLineModifierProvider {
  ExtensionPointName<RakeRunCommandLineModifierProvider> EXTENSION_POINT_NAME =
    ExtensionPointName.create("org.jetbrains.plugins.ruby.rakeRunCommandLineModifierProvider");

  /**
   * Changes the environment of the run for the attached test frameworks.
   */
  void processCommandLine(@NotNull List<? extends SupportedTestFramework> attachedTestFrameworks, @NotNull Map<String, String> envMap);
}
