package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParamsGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

/**
 * Lays out the server script and its arguments for one kind of Rails server.
 */
public interface RailsServerRunCommandLineGenerator {
  void addIpAddressAndPortParameters(@NotNull String ipAddress, int port, @NotNull ParamsGroup params);

  void addEnvironmentParameter(@NotNull String railsEnvironment, @NotNull ParamsGroup params);

  void addServerParameter(@NotNull String server, @NotNull ParamsGroup params, boolean debugModeOn);

  /**
   * The script that starts the server, or null when none is found.
   */
  @Nullable
  String getServerScript(boolean debugModeOn);

  /**
   * Changes the command line and its environment before the server arguments are added.
   */
  void addEnvironmentVariables(RailsServerRunConfiguration config, RubyCommandLineData data, String executorId) throws ExecutionException;
}
