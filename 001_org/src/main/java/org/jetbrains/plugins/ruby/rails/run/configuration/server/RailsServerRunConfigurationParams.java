package org.jetbrains.plugins.ruby.rails.run.configuration.server;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of a Rails server run configuration, held by the configuration and by its editor.
 */
public interface RailsServerRunConfigurationParams {
  @NotNull
  String getIPAddr();

  void setIPAddr(String addr);

  String getPort();

  void setPort(String port);

  @NotNull
  String getServerType();

  void setServerType(@NotNull String type);

  @NotNull
  String getRailsEnvironmentType();

  void setRailsEnvironmentType(@NotNull String type);

  String getBrowserUrl();

  void setBrowserUrl(String url);

  boolean isLaunchJavascriptDebugger();

  void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger);

  String getDummyAppLocation();

  void setDummyAppLocation(String appDir);

  String getScriptArgs();

  void setScriptArgs(String args);
}
