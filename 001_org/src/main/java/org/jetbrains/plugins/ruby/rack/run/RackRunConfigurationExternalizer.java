/*
 * Writes and reads the Rack settings of any RackRunConfigurationParams as named options of an XML
 * element, using the option helpers of SettingsExternalizer. One shared instance is reached
 * through getInstance. writeExternal stores every value as text and the debugger flag as "true" or
 * "false". readExternal calls a setter only for keys it finds, so reading into a new object keeps
 * that object's defaults for settings the element lacks.
 */
package org.jetbrains.plugins.ruby.rack.run;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

/**
 * Stores the Rack settings as options next to the base configuration's ones.
 */
public class RackRunConfigurationExternalizer extends SettingsExternalizer {
  /**
   * The class keeps only constants, so one instance serves every configuration.
   */
  private static final RackRunConfigurationExternalizer INSTANCE = new RackRunConfigurationExternalizer();

  // The ID and keys name stored settings; changing them loses existing configurations' values.
  @NonNls private static final String SETTINGS_ID = "RACK_RUN_CONFIG_SETTINGS";
  @NonNls private static final String CONFIG_KEY = "RACK_CONFIG";
  @NonNls private static final String SERVER_KEY = "RACK_SERVER";
  @NonNls private static final String HOST_KEY = "RACK_HOST";
  @NonNls private static final String PORT_KEY = "RACK_PORT";
  @NonNls private static final String BROWSER_URL_KEY = "RACK_BROWSER_URL";
  @NonNls private static final String JS_DEBUGGER_KEY = "RACK_LAUNCH_JAVASCRIPT_DEBUGGER";

  private RackRunConfigurationExternalizer() {
  }

  public static RackRunConfigurationExternalizer getInstance() {
    return INSTANCE;
  }

  /**
   * A browser URL that was never set is not written, so it reads back as unset.
   */
  public void writeExternal(@NotNull final RackRunConfigurationParams params, @NotNull final Element element) {
    writeOption(CONFIG_KEY, params.getRackupConfig(), element);
    writeOption(SERVER_KEY, params.getServer(), element);
    writeOption(HOST_KEY, params.getHost(), element);
    writeOption(PORT_KEY, params.getPort(), element);
    if (params.getBrowserUrl() != null) {
      writeOption(BROWSER_URL_KEY, params.getBrowserUrl(), element);
    }
    // String.valueOf gives "true" or "false". Boolean.parseBoolean reads back any text other than
    // a case-insensitive "true" as false.
    writeOption(JS_DEBUGGER_KEY, String.valueOf(params.isLaunchJavascriptDebugger()), element);
  }

  /**
   * Options missing from the element leave the current values.
   */
  public void readExternal(@NotNull final RackRunConfigurationParams params, @NotNull final Element element) {
    final Map<String, String> options = buildOptionsByElement(element);
    if (options.containsKey(CONFIG_KEY)) {
      params.setConfig(options.get(CONFIG_KEY));
    }
    // The server is checked for a non-null value instead of key presence, because setServer takes
    // no null; a key with a null value is skipped.
    if (options.get(SERVER_KEY) != null) {
      params.setServer(options.get(SERVER_KEY));
    }
    if (options.containsKey(HOST_KEY)) {
      params.setHost(options.get(HOST_KEY));
    }
    if (options.containsKey(PORT_KEY)) {
      params.setPort(options.get(PORT_KEY));
    }
    if (options.containsKey(BROWSER_URL_KEY)) {
      params.setBrowserUrl(options.get(BROWSER_URL_KEY));
    }
    if (options.containsKey(JS_DEBUGGER_KEY)) {
      params.setLaunchJavascriptDebugger(Boolean.parseBoolean(options.get(JS_DEBUGGER_KEY)));
    }
  }

  @NotNull
  @Override
  public String getID() {
    return SETTINGS_ID;
  }
}
