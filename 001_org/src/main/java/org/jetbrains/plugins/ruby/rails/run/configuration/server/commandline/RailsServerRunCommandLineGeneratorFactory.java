/*
 * Chooses the command-line generator from the configuration's server type. Each check compares the
 * type with one server constant, ignoring case.
 */
package org.jetbrains.plugins.ruby.rails.run.configuration.server.commandline;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.run.configuration.server.RailsServerRunConfiguration;

/**
 * Picks the command-line generator for the configuration's server type.
 */
public class RailsServerRunCommandLineGeneratorFactory {
  private RailsServerRunCommandLineGeneratorFactory() {
  }

  @NotNull
  public static RailsServerRunCommandLineGenerator create(@NotNull RailsServerRunConfiguration config) {
    // Any type no check matches, the default server among them, gets the base generator.
    if (config.isJrubyServer()) {
      return new JRubyServerRunCommandLineGenerator(config);
    }
    if (config.isPassenger()) {
      return new PassengerServerRunCommandLineGenerator(config);
    }
    if (config.isTorqueBox()) {
      return new TorqueBoxServerRunCommandLineGenerator(config);
    }
    return new BaseRailsServerRunCommandLineGenerator(config);
  }
}
