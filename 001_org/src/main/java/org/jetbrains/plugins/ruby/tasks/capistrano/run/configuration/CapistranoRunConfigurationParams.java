package org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration;

import org.jetbrains.annotations.Nullable;

/**
 * The settings of a Capistrano task run that the configuration and its editor both hold.
 */
public interface CapistranoRunConfigurationParams {
  String getTaskName();

  void setTaskName(@Nullable String taskName);

  String getTaskArgs();

  void setTaskArgs(@Nullable String taskArgs);

  String getStage();

  void setStage(@Nullable String stage);

  boolean isOptionTraceEnabled();

  void setOptionTrace(boolean optionTrace);
}
