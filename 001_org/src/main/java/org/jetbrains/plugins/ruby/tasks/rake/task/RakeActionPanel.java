package org.jetbrains.plugins.ruby.tasks.rake.task;

import com.intellij.execution.RunnerAndConfigurationSettings;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * The options panel of a rake task that asks for some settings before it runs (e.g. db:migrate's version and
 * environment): filled from the task's run configuration, if any, before it is shown, and applied to the
 * configuration the task then runs with.
 */
public abstract class RakeActionPanel {
  /**
   * Writes the chosen options into the configuration that runs the task.
   */
  public abstract void applyToConfiguration(@NotNull AbstractRubyRunConfiguration conf);

  /**
   * Shows the options of the task's existing run configuration; null leaves the defaults.
   */
  public abstract void initBeforeShow(@Nullable RunnerAndConfigurationSettings settings);

  public abstract JComponent getPreferredFocusedComponent();

  public abstract JComponent getContentPane();
}
