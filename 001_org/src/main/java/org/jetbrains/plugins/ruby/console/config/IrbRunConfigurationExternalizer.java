/*
 * Turns IRB settings into named options inside an XML element and reads them back, using one
 * shared instance. writeExternal writes the script path, the arguments and the Rails flag as
 * strings; readExternal gets the same three options from a map built from the element. A missing
 * option arrives as null: setScriptArgs turns null into "" and Boolean.parseBoolean(null) gives
 * false.
 */
package org.jetbrains.plugins.ruby.console.config;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

final class IrbRunConfigurationExternalizer extends SettingsExternalizer {
  @NonNls public static final String IRB_RUN_CONFIG_SETTINGS_ARGS = "IRB_RUN_CONFIG";
  @NonNls private static final String SCRIPT_PATH_OPTION = "SCRIPT_PATH";
  @NonNls private static final String SCRIPT_ARGS_OPTION = "SCRIPT_ARGS";
  @NonNls private static final String IS_RAILS_CONSOLE_OPTION = "IS_RAILS_CONSOLE";

  /**
   * The only instance, since the constructor is private; getInstance returns it.
   */
  private static final IrbRunConfigurationExternalizer INSTANCE = new IrbRunConfigurationExternalizer();

  private IrbRunConfigurationExternalizer() {}

  public void writeExternal(@NotNull final IrbRunConfiguration config, @NotNull final Element elem) {
    writeOption(SCRIPT_PATH_OPTION, config.getScriptPath(), elem);
    writeOption(SCRIPT_ARGS_OPTION, config.getScriptArgs(), elem);
    // Stored as "true" or "false".
    writeOption(IS_RAILS_CONSOLE_OPTION, Boolean.toString(config.isRailsConsole()), elem);
  }

  public void readExternal(@NotNull final IrbRunConfiguration config, @NotNull final Element elem) {
    // The base class returns a raw Map, so each value is cast to String.
    final Map optionsMap = buildOptionsByElement(elem);

    config.setScriptPath((String)optionsMap.get(SCRIPT_PATH_OPTION));
    config.setScriptArgs((String)optionsMap.get(SCRIPT_ARGS_OPTION));
    // parseBoolean gives true only for "true" in any letter case; a missing option or any other
    // text gives false.
    config.setRailsConsole(Boolean.parseBoolean((String)optionsMap.get(IS_RAILS_CONSOLE_OPTION)));
  }

  @NotNull
  public String getID() {
    // Matches the serialization id that IrbRunConfiguration returns, "IRB_RUN_CONFIG".
    return IRB_RUN_CONFIG_SETTINGS_ARGS;
  }

  public static IrbRunConfigurationExternalizer getInstance() {
    return INSTANCE;
  }
}
