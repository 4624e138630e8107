package org.jetbrains.plugins.ruby.rack.run;

import org.jetbrains.annotations.NotNull;

/**
 * The settings of a Rack run configuration, held by the configuration and by its editor.
 */
public interface RackRunConfigurationParams {
  String getRackupConfig();

  void setConfig(String rackupConfig);

  @NotNull
  String getServer();

  void setServer(@NotNull String server);

  @NotNull
  String getHost();

  void setHost(String host);

  String getPort();

  void setPort(String port);

  String getBrowserUrl();

  void setBrowserUrl(String url);

  boolean isLaunchJavascriptDebugger();

  void setLaunchJavascriptDebugger(boolean launchJavascriptDebugger);
}
