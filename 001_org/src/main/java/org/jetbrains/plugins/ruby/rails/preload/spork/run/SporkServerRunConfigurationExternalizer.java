/*
 * Saves and restores a Spork server configuration's script path, script arguments and test
 * framework as named options on an XML element, using the shared SettingsExternalizer helpers
 * through one shared instance. The framework is written by its enum constant name and read back by
 * matching that name against SupportedTestFramework's values.
 */
package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

/**
 * Stores the Spork server settings as options next to the base configuration's ones.
 */
public class SporkServerRunConfigurationExternalizer extends SettingsExternalizer {
  private static final SporkServerRunConfigurationExternalizer INSTANCE = new SporkServerRunConfigurationExternalizer();

  // The ID and keys name stored settings; changing them loses existing configurations' values.
  @NonNls private static final String SETTINGS_ID = "SPORK_SERVER_RUN_CONFIG_SETTINGS_ID";
  @NonNls private static final String SCRIPT_PATH_KEY = "SPORK_SCRIPT_PATH";
  @NonNls private static final String SCRIPT_ARGS_KEY = "SPORK_SCRIPT_ARGS";
  @NonNls private static final String TEST_FRAMEWORK_KEY = "SPORK_TEST_FRAMEWORK";

  private SporkServerRunConfigurationExternalizer() {
  }

  public static SporkServerRunConfigurationExternalizer getInstance() {
    return INSTANCE;
  }

  public void writeExternal(@NotNull final SporkServerRunConfigurationParams params, @NotNull final Element element) {
    writeOption(SCRIPT_PATH_KEY, params.getScriptPath(), element);
    writeOption(SCRIPT_ARGS_KEY, params.getScriptArgs(), element);
    // The framework is stored by enum constant name, so getTestFramework() must not be null here,
    // and renaming a constant would make saved values stop matching on read.
    writeOption(TEST_FRAMEWORK_KEY, params.getTestFramework().name(), element);
  }

  /**
   * Options missing from the element (or an unknown framework) leave the current values.
   */
  public void readExternal(@NotNull final SporkServerRunConfigurationParams params, @NotNull final Element element) {
    final Map<String, String> options = buildOptionsByElement(element);
    // Only a missing key keeps the current value; a stored empty string still overwrites it.
    if (options.containsKey(SCRIPT_PATH_KEY)) {
      params.setScriptPath(options.get(SCRIPT_PATH_KEY));
    }
    if (options.containsKey(SCRIPT_ARGS_KEY)) {
      params.setScriptArgs(options.get(SCRIPT_ARGS_KEY));
    }
    // When the option is absent, this is null and equals no constant name, so the loop sets
    // nothing and the current framework stays.
    final String framework = options.get(TEST_FRAMEWORK_KEY);
    for (SupportedTestFramework value : SupportedTestFramework.values()) {
      if (value.name().equals(framework)) {
        params.setTestFramework(value);
      }
    }
  }

  @NotNull
  @Override
  public String getID() {
    return SETTINGS_ID;
  }
}
