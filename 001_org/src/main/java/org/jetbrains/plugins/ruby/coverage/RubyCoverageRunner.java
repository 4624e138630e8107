/*
 * Program runner that offers Ruby run configurations to the "Coverage" executor, leaving out
 * scratch configurations. It gives each run a new CoverageRunnerData as its runner settings.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.configurations.ConfigurationInfoProvider;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunnerSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;

/**
 * Provides generic coverage support for AbstractRubyRunConfiguration-rooted run configurations
 */

public class RubyCoverageRunner extends RubyRunner {

  @Override
  public boolean canRun(@NotNull final String executorId, @NotNull final RunProfile profile) {
    // All three conditions must hold: the executor must be "Coverage", the profile must be a Ruby
    // run configuration, and it must not be a scratch configuration. For example, a plain Run
    // executor is refused.
    return executorId.equals("Coverage") &&
        profile instanceof AbstractRubyRunConfiguration &&
        !AbstractRubyRunConfiguration.isScratchRunConfiguration((AbstractRubyRunConfiguration) profile);
  }

  @Override
  public RunnerSettings createConfigurationData(ConfigurationInfoProvider settingsProvider) {
    // Each call creates new coverage runner settings.
    return new CoverageRunnerData();
  }

  @Override
  @NotNull
  public String getRunnerId() {
    // Fixed runner id; keep it stable.
    return "RubyCover";
  }
}
