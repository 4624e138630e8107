/*
 * Turns an RSpecRunConfiguration into the Ruby command line that starts the tests.
 * createRunCommandLine starts from the default Ruby command line for RUNNER_ID, picks the runner
 * script, and then fills one parameter group in order: runner, target, its filter option, and the
 * user's options. If no runner can be found, the run stops with an ExecutionException before any
 * parameters are added. getConfig and getFrameworkName supply the configuration and the framework
 * name to the base test state.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.util.text.StringUtil;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams.TestType;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;

/**
 * Starts RSpec: the interpreter runs the rspec script (or the user's runner) with the folder and its mask, or
 * the spec script and its example filter, then the runner options.
 */
public class RSpecRunCommandLineState extends RAbstractTestsCommandLineState {
  /**
   * Public framework name; getFrameworkName gives it to the base test state.
   */
  @NonNls public static final String RSPEC_FRAMEWORK_NAME = "RSpec";
  /**
   * Identifier under which the runner script's parameter group is added to the command line.
   */
  @NonNls private static final String RUNNER_ID = "ruby.tests.rspec.runner";
  /**
   * rspec option that takes the file mask as its next argument, used only in folder mode.
   */
  @NonNls private static final String PATTERN_OPTION = "--pattern";
  /**
   * rspec option that takes the example name filter as its next argument, used only in script
   * mode.
   */
  @NonNls private static final String EXAMPLE_OPTION = "-e";

  public RSpecRunCommandLineState(@NotNull final RSpecRunConfiguration config, @NotNull final ExecutionEnvironment environment) {
    super(config, environment);
  }

  @Override
  public RSpecRunConfiguration getConfig() {
    // The cast holds because the constructor accepts only an RSpecRunConfiguration and passes it
    // to the base state.
    return (RSpecRunConfiguration)super.getConfig();
  }

  @NotNull
  @Override
  protected String getFrameworkName() {
    return RSPEC_FRAMEWORK_NAME;
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final RSpecRunConfiguration config = getConfig();
    // The returned data carries the real RubyCommandLine under COMMAND_LINE_KEY; the assertion
    // logs an error when it is missing.
    final RubyCommandLineData data = createDefaultCommandLine(config, getRunnerId());
    final RubyCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    LOG.assertTrue(commandLine != null);

    // A custom runner path is used as stored, even when it is empty; otherwise the preferred rspec
    // executable for the module and SDK is looked up.
    final String runner = config.shouldUseCustomSpecRunner()
                          ? config.getCustomSpecRunnerPath()
                          : RSpecUtil.determinePreferredSpecExecutablePath(config.getModule(), config.getSdk(), null);
    if (StringUtil.isEmpty(runner)) {
      // An empty or null runner stops the run here, instead of starting the interpreter with no
      // script.
      throw new ExecutionException(RBundle.message("rspec.run.configuration.runner.not.found"));
    }
    // Everything added to this group comes after the runner script on the command line.
    final ParamsGroup group = addExecutionScriptGroup(RUNNER_ID, data, commandLine, runner);
    if (config.getTestType() == TestType.ALL_IN_FOLDER) {
      group.addParameter(config.getTestsFolderPath());
      if (!StringUtil.isEmptyOrSpaces(config.getTestFileMask())) {
        group.addParameter(PATTERN_OPTION);
        group.addParameter(config.getTestFileMask());
      }
    }
    else {
      group.addParameter(config.getTestScriptPath());
      // isEmpty is used here, so a filter of spaces is still passed after -e; the mask check above
      // uses isEmptyOrSpaces.
      if (!StringUtil.isEmpty(config.getExampleNameFilter())) {
        group.addParameter(EXAMPLE_OPTION);
        group.addParameter(config.getExampleNameFilter());
      }
    }
    // The user's runner options go last, after the target and its filter.
    addParams(group, config.getSpecArgs());
    return data;
  }
}
