package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * The settings of a Spork server run configuration, held by the configuration and by its editor.
 */
public interface SporkServerRunConfigurationParams {
  String getScriptPath();

  void setScriptPath(String scriptPath);

  String getScriptArgs();

  void setScriptArgs(String scriptArgs);

  SupportedTestFramework getTestFramework();

  void setTestFramework(@NotNull SupportedTestFramework testFramework);
}
