/*
 * Keeps the RSpec settings on top of the common tests configuration: example filter, runner
 * options, and the custom runner flag and path. They are saved and loaded by writeTestsOptions and
 * readTestsOptions under four option keys. They are edited by RSpecRunConfigurationEditor, checked
 * by validateConfiguration before a run, and read by RSpecRunCommandLineState when the command
 * line is built. The filter and options setters turn null into "", so both getters never return
 * null.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * Runs RSpec examples: the specs of a folder matching a mask, or a spec script (all its examples, or those
 * whose full names match a filter), through the rspec script of the gem or a runner script of the user's.
 */
public class RSpecRunConfiguration extends AbstractRubyTestsRunConfiguration<RSpecRunConfiguration> {
  /**
   * Ant-style mask that matches every file ending in _spec.rb at any folder depth.
   */
  @NonNls public static final String DEFAULT_TESTS_SEARCH_MASK = "**/*_spec.rb";

  /**
   * Keys of the saved options; renaming one means values saved under the old key are no longer
   * read back.
   */
  @NonNls private static final String EXAMPLE_NAME = "EXAMPLE_NAME";
  @NonNls private static final String SPEC_ARGS = "SPEC_ARGS";
  @NonNls private static final String USE_CUSTOM_SPEC_RUNNER = "USE_CUSTOM_SPEC_RUNNER";
  @NonNls private static final String CUSTOM_SPEC_RUNNER_PATH = "CUSTOM_SPEC_RUNNER_PATH";

  /**
   * Defaults for a new configuration: no filter, no extra options, and no custom runner.
   */
  private String myExampleNameFilter = "";
  private String mySpecArgs = "";
  private boolean myUseCustomSpecRunner;
  private String myCustomSpecRunnerPath = "";

  public RSpecRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
  }

  /**
   * The full name (group names and example name) the examples run must match; empty for all of them.
   */
  @NotNull
  public String getExampleNameFilter() {
    return myExampleNameFilter;
  }

  public void setExampleNameFilter(@Nullable final String filter) {
    // Null becomes "", so the command line state's isEmpty check sees no filter.
    myExampleNameFilter = StringUtil.notNullize(filter);
  }

  @NotNull
  public String getSpecArgs() {
    return mySpecArgs;
  }

  public void setSpecArgs(@Nullable final String args) {
    // Null becomes "", so no runner options are added.
    mySpecArgs = StringUtil.notNullize(args);
  }

  public boolean shouldUseCustomSpecRunner() {
    return myUseCustomSpecRunner;
  }

  public void setShouldUseCustomSpecRunner(final boolean useCustomSpecRunner) {
    myUseCustomSpecRunner = useCustomSpecRunner;
  }

  @NotNull
  public String getCustomSpecRunnerPath() {
    return myCustomSpecRunnerPath;
  }

  public void setCustomSpecRunnerPath(@Nullable final String path) {
    // The path is stored in system-independent form; the editor converts it back with
    // toSystemDependentName for display.
    myCustomSpecRunnerPath = asSysIndependentPath(path);
  }

  @Override
  protected SettingsEditor<RSpecRunConfiguration> createConfigurationEditor() {
    return new RSpecRunConfigurationEditor(this);
  }

  /**
   * SDK first; then the folder or the script run; then the user's runner script when one is to be used; then
   * the working directory.
   */
  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    // The SDK is checked first. Each failed check goes through throwExecutionOrRuntimeException
    // with isExecution, so the checks after the first failure are not reached.
    RunConfigurationUtil.inspectSDK(this, isExecution);
    // Folder mode needs an existing directory; any other test type is treated as a script and
    // needs an existing file.
    if (getTestType() == TestType.ALL_IN_FOLDER) {
      if (!new File(getTestsFolderPath()).isDirectory()) {
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.folder.not.exists", getTestsFolderPath()), isExecution);
      }
    }
    else if (!new File(getTestScriptPath()).isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.script.not.exists", getTestScriptPath()), isExecution);
    }
    // The runner path is checked only when the flag is set; an empty path fails, because new
    // File("").isFile() is false.
    if (myUseCustomSpecRunner && !new File(myCustomSpecRunnerPath).isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("rspec.run.configuration.runner.not.exists", myCustomSpecRunnerPath), isExecution);
    }
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) throws ExecutionException {
    // The state reads this configuration's getters when it builds the command line.
    return new RSpecRunCommandLineState(this, env);
  }

  @Override
  protected void readTestsOptions(@NotNull final Element element) {
    setExampleNameFilter(readOption(element, EXAMPLE_NAME));
    setSpecArgs(readOption(element, SPEC_ARGS));
    // Boolean.parseBoolean gives false for null or any text other than "true" (ignoring case), so
    // a missing option turns the custom runner off.
    setShouldUseCustomSpecRunner(Boolean.parseBoolean(readOption(element, USE_CUSTOM_SPEC_RUNNER)));
    setCustomSpecRunnerPath(readOption(element, CUSTOM_SPEC_RUNNER_PATH));
  }

  @Override
  protected void writeTestsOptions(@NotNull final Element element) {
    // The fields are written directly; the flag is written as "true" or "false", which
    // parseBoolean reads back unchanged.
    writeOption(element, EXAMPLE_NAME, myExampleNameFilter);
    writeOption(element, SPEC_ARGS, mySpecArgs);
    writeOption(element, USE_CUSTOM_SPEC_RUNNER, String.valueOf(myUseCustomSpecRunner));
    writeOption(element, CUSTOM_SPEC_RUNNER_PATH, myCustomSpecRunnerPath);
  }
}
