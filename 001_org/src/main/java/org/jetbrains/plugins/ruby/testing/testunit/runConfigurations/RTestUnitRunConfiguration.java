/*
 * Holds the settings of a Test::Unit, Shoulda or minitest run. The folder, script, mask and test
 * type come from the base class, and this class adds a test method name and runner options, both
 * kept as non-null strings. The settings editor works through the getters and setters, and
 * validateConfiguration checks the settings before a run. readTestsOptions and writeTestsOptions
 * store the two added fields under two option keys. createCommandLineState then hands the whole
 * configuration to RTestUnitRunCommandLineState.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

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
 * Runs Test::Unit, Shoulda and minitest tests: every test script of a folder matching a mask, one script, or
 * one test of a script (chosen by its method name), with runner options after them.
 */
public class RTestUnitRunConfiguration extends AbstractRubyTestsRunConfiguration<RTestUnitRunConfiguration> {
  /**
   * Ant-style mask: files ending in _test.rb or starting with test_, in the folder or in any
   * folder below it.
   */
  @NonNls public static final String DEFAULT_TESTS_SEARCH_MASK = "**/{*_test,test_*}.rb";

  /**
   * These are the keys under which readTestsOptions and writeTestsOptions store the two fields;
   * renaming them makes stored configurations load with those fields empty.
   */
  @NonNls private static final String TEST_METHOD_NAME = "TEST_METHOD_NAME";
  @NonNls private static final String RUNNER_OPTIONS = "RUNNER_OPTIONS";

  private String myTestMethodName = "";
  private String myRunnerOptions = "";

  public RTestUnitRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
  }

  @NotNull
  public String getTestMethodName() {
    return myTestMethodName;
  }

  public void setTestMethodName(@Nullable final String name) {
    myTestMethodName = StringUtil.notNullize(name);
  }

  @NotNull
  public String getRunnerOptions() {
    return myRunnerOptions;
  }

  public void setRunnerOptions(@Nullable final String options) {
    myRunnerOptions = StringUtil.notNullize(options);
  }

  @Override
  protected SettingsEditor<RTestUnitRunConfiguration> createConfigurationEditor() {
    return new RTestUnitRunConfigurationEditor(this);
  }

  /**
   * SDK first; then the folder for a folder run, the script (and for one test its name) otherwise; then the
   * working directory.
   */
  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    RunConfigurationUtil.inspectSDK(this, isExecution);
    if (getTestType() == TestType.ALL_IN_FOLDER) {
      // The run fails for a blank path or for one that is not an existing directory; the script
      // branch below does the same check with isFile.
      if (StringUtil.isEmptyOrSpaces(getTestsFolderPath()) || !new File(getTestsFolderPath()).isDirectory()) {
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.folder.not.exists", getTestsFolderPath()), isExecution);
      }
    }
    else {
      if (StringUtil.isEmptyOrSpaces(getTestScriptPath()) || !new File(getTestScriptPath()).isFile()) {
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.script.not.exists", getTestScriptPath()), isExecution);
      }
      // Only a single-test run needs a method name; for a script run an empty name passes.
      if (getTestType() == TestType.TEST_METHOD && StringUtil.isEmptyOrSpaces(myTestMethodName)) {
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.method.not.specified"), isExecution);
      }
    }
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) throws ExecutionException {
    return new RTestUnitRunCommandLineState(this, env);
  }

  @Override
  protected void readTestsOptions(@NotNull final Element element) {
    // Each setter turns a missing option into an empty string, so a configuration stored without
    // these keys loads with both fields empty.
    setTestMethodName(readOption(element, TEST_METHOD_NAME));
    setRunnerOptions(readOption(element, RUNNER_OPTIONS));
  }

  @Override
  protected void writeTestsOptions(@NotNull final Element element) {
    writeOption(element, TEST_METHOD_NAME, myTestMethodName);
    writeOption(element, RUNNER_OPTIONS, myRunnerOptions);
  }
}
