package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageEngine;
import com.intellij.execution.configurations.RunConfigurationBase;
import com.intellij.execution.configurations.coverage.CoverageEnabledConfiguration;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * Coverage of the Ruby run configurations, read by the RCov runner.
 */
public class RubyCoverageEngine extends CoverageEngine {
  @Override
  public boolean isApplicableTo(final RunConfigurationBase configuration) {
    return configuration instanceof AbstractRubyRunConfiguration;
  }

  @Override
  public CoverageEnabledConfiguration createCoverageEnabledConfiguration(final RunConfigurationBase configuration) {
    return new RubyCoverageEnabledConfiguration((AbstractRubyRunConfiguration)configuration);
  }

  /**
   * The suite of the configuration's last run: its coverage data file, named by the settings.
   */
  @NotNull
  public RubyCoverageSuite createCoverageSuite(@NotNull final RubyCoverageEnabledConfiguration settings) {
    final AbstractRubyRunConfiguration configuration = settings.getConfiguration();
    return new RubyCoverageSuite(configuration.getName(), settings.getCoverageFilePath(), settings.getCoverageRunner(),
                                 configuration.getWorkingDirectory());
  }
}
