/*
 * Holds the server configuration and the progress indicator that a running deployment task reads
 * from. Both are set once in the constructor, which requires them to be non-null, and are only
 * read afterwards.
 */
package com.jetbrains.plugins.webDeployment;

import com.intellij.openapi.progress.ProgressIndicator;
import com.jetbrains.plugins.webDeployment.config.WebServerConfig;

import org.jetbrains.annotations.NotNull;

/**
 * What a running deployment task works with: its server and its progress indicator.
 */
public class ExecutionContextBase {
  private final WebServerConfig myServer;
  private final ProgressIndicator myProgressIndicator;

  public ExecutionContextBase(@NotNull WebServerConfig server, @NotNull ProgressIndicator progressIndicator) {
    myServer = server;
    myProgressIndicator = progressIndicator;
  }

  @NotNull
  public WebServerConfig getServer() {
    return myServer;
  }

  @NotNull
  public ProgressIndicator getProgressIndicator() {
    return myProgressIndicator;
  }
}
