/*
 * Registers the program runner for Ruby run configurations. It accepts only the default Run
 * executor and only AbstractRubyRunConfiguration profiles, so other executors such as Debug are
 * refused. Execution itself comes from DefaultProgramRunner.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.DefaultProgramRunner;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

public class RubyRunner extends DefaultProgramRunner {

  @NonNls public static final String RUBY_RUNNER_ID = "RubyRunner";
  @NonNls protected static final String RUBY_COVERAGE_RUNNER_ID = "RubyCover";

  @NotNull
  public String getRunnerId() {
    return RUBY_RUNNER_ID;
  }

  public boolean canRun(@NotNull final String executorId, @NotNull RunProfile profile) {
    return executorId.equals(DefaultRunExecutor.EXECUTOR_ID) && profile instanceof AbstractRubyRunConfiguration;
  }
}
