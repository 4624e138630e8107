package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import com.intellij.execution.ExecutionException;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

/**
 * Servers that start the application in processes of their own (JRuby servers, Passenger) can't be
 * started under the debugger: an initializer put into the application's config/initializers starts
 * the debugger server inside the application, on the port given in RUBYMINE_DEBUG_PORT.
 */
class RailsServerInitializerUtil {
  @NonNls private static final String INITIALIZERS = "config/initializers";

  private RailsServerInitializerUtil() {
  }

  static void setupDebugInitializer(@NotNull RailsServerRunConfiguration config, String executorId,
                                    @NotNull String scriptName, @NotNull String serverTitle) throws ExecutionException {
    final String home = config.getWorkingDirectory();
    if (StringUtil.isEmpty(home)) {
      throw new ExecutionException("Cannot debug under " + serverTitle + ": the Rails application folder is not found");
    }
    final File initializers = new File(home, INITIALIZERS);
    final String script =
      "# Written for debugging under " + serverTitle + " (" + executorId + "): starts the debugger when RUBYMINE_DEBUG_PORT is set.\n" +
      "if ENV['RUBYMINE_DEBUG_PORT']\n" +
      "  require 'ruby-debug-ide'\n" +
      "  Debugger.start_server('127.0.0.1', ENV['RUBYMINE_DEBUG_PORT'].to_i)\n" +
      "end\n";
    try {
      Files.createDirectories(initializers.toPath());
      Files.write(new File(initializers, scriptName).toPath(), script.getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) {
      throw new ExecutionException("Cannot write the debugger initializer for " + serverTitle + ": " + e.getMessage());
    }
  }
}
