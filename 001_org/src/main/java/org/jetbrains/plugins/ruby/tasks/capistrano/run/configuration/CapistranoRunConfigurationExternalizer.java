/*
 * Stores a Capistrano configuration's task name, arguments and stage as named options of a
 * settings element, and reads them back by the same names. One shared instance serves every
 * configuration.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import java.util.Map;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.settings.SettingsExternalizer;

/**
 * Writes the Capistrano options under fixed names next to the base configuration's options.
 */
final class CapistranoRunConfigurationExternalizer extends SettingsExternalizer {
  @NonNls private static final String TASK_NAME = "TASK_NAME";
  @NonNls private static final String TASK_ARGS = "TASK_ARGS";
  @NonNls private static final String STAGE = "STAGE";

  private static final CapistranoRunConfigurationExternalizer INSTANCE = new CapistranoRunConfigurationExternalizer();

  private CapistranoRunConfigurationExternalizer() {
  }

  public static CapistranoRunConfigurationExternalizer getInstance() {
    return INSTANCE;
  }

  /**
   * The option names are the constants above, so renaming one leaves earlier saved values unread.
   */
  public void writeExternal(@NotNull final CapistranoRunConfiguration config, @NotNull final Element element) {
    writeOption(TASK_NAME, config.getTaskName(), element);
    writeOption(TASK_ARGS, config.getTaskArgs(), element);
    writeOption(STAGE, config.getStage(), element);
  }

  public void readExternal(@NotNull final CapistranoRunConfiguration config, @NotNull final Element element) {
    final Map<String, String> options = buildOptionsByElement(element);
    config.setTaskName(options.get(TASK_NAME));
    config.setTaskArgs(options.get(TASK_ARGS));
    // An option missing from the element reaches its setter as null.
    config.setStage(options.get(STAGE));
  }

  @NotNull
  public String getID() {
    // Ties these options to the Capistrano run configuration's id.
    return CapistranoRunConfiguration.CAPISTRANO_RUN_CONFIGURATION;
  }
}
