package org.jetbrains.plugins.ruby.console.config;

import org.jetbrains.annotations.Nullable;

/**
 * The settings of an IRB run that the configuration and its editor both hold: the IRB script, its arguments and
 * whether the run is a Rails console.
 */
public interface IrbRunConfigurationParams {
  String getScriptPath();

  void setScriptPath(@Nullable String scriptPath);

  String getScriptArgs();

  void setScriptArgs(@Nullable String scriptArgs);

  boolean isRailsConsole();

  void setRailsConsole(boolean isRailsConsole);
}
