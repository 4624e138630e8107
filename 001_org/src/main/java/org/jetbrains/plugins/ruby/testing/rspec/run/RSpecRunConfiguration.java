package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;

/**
 * Runs RSpec examples: the specs of a folder matching a mask, or a spec script (all its examples, or those
 * whose full names match a filter), through the rspec script of the gem or a runner script of the user's.
 */
public class RSpecRunConfiguration extends AbstractRubyRunConfiguration<RSpecRunConfiguration>
  implements AbstractRubyTestsRunConfigurationParams {
  @NonNls public static final String DEFAULT_TESTS_SEARCH_MASK = "**/*_spec.rb";

  @NonNls private static final String TESTS_FOLDER_PATH = "TESTS_FOLDER_PATH";
  @NonNls private static final String TEST_SCRIPT_PATH = "TEST_SCRIPT_PATH";
  @NonNls private static final String TEST_FILE_MASK = "TEST_FILE_MASK";
  @NonNls private static final String TEST_TEST_TYPE = "TEST_TEST_TYPE";
  @NonNls private static final String EXAMPLE_NAME = "EXAMPLE_NAME";
  @NonNls private static final String SPEC_ARGS = "SPEC_ARGS";
  @NonNls private static final String USE_CUSTOM_SPEC_RUNNER = "USE_CUSTOM_SPEC_RUNNER";
  @NonNls private static final String CUSTOM_SPEC_RUNNER_PATH = "CUSTOM_SPEC_RUNNER_PATH";
  @NonNls private static final String PRELOAD_SERVER = "PRELOAD_SERVER";

  private String myTestsFolderPath = "";
  private String myTestScriptPath = "";
  private String myTestFileMask = "";
  private String myExampleNameFilter = "";
  private String mySpecArgs = "";
  private boolean myUseCustomSpecRunner;
  private String myCustomSpecRunnerPath = "";
  private TestType myTestType = TestType.TEST_SCRIPT;
  private PreLoadUtil.PreLoadServer myPreloadServer = PreLoadUtil.PreLoadServer.None;

  public RSpecRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
  }

  @NotNull
  public TestType getTestType() {
    return myTestType;
  }

  public void setTestType(@Nullable final TestType testType) {
    myTestType = testType != null ? testType : TestType.TEST_SCRIPT;
  }

  @NotNull
  public String getTestsFolderPath() {
    return myTestsFolderPath;
  }

  public void setTestsFolderPath(@Nullable final String path) {
    myTestsFolderPath = asSysIndependentPath(path);
  }

  @NotNull
  public String getTestScriptPath() {
    return myTestScriptPath;
  }

  public void setTestScriptPath(@Nullable final String path) {
    myTestScriptPath = asSysIndependentPath(path);
  }

  @NotNull
  public String getTestFileMask() {
    return myTestFileMask;
  }

  public void setTestFileMask(@Nullable final String mask) {
    myTestFileMask = StringUtil.notNullize(mask);
  }

  /**
   * The full name (group names and example name) the examples run must match; empty for all of them.
   */
  @NotNull
  public String getExampleNameFilter() {
    return myExampleNameFilter;
  }

  public void setExampleNameFilter(@Nullable final String filter) {
    myExampleNameFilter = StringUtil.notNullize(filter);
  }

  @NotNull
  public String getSpecArgs() {
    return mySpecArgs;
  }

  public void setSpecArgs(@Nullable final String args) {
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
    myCustomSpecRunnerPath = asSysIndependentPath(path);
  }

  @NotNull
  public PreLoadUtil.PreLoadServer getPreloadServer() {
    return myPreloadServer;
  }

  public void setPreloadServer(@Nullable final PreLoadUtil.PreLoadServer server) {
    myPreloadServer = server != null ? server : PreLoadUtil.PreLoadServer.None;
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
    RunConfigurationUtil.inspectSDK(this, isExecution);
    if (myTestType == TestType.ALL_IN_FOLDER) {
      if (!new File(myTestsFolderPath).isDirectory()) {
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.folder.not.exists", myTestsFolderPath), isExecution);
      }
    }
    else if (!new File(myTestScriptPath).isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.script.not.exists", myTestScriptPath), isExecution);
    }
    if (myUseCustomSpecRunner && !new File(myCustomSpecRunnerPath).isFile()) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("rspec.run.configuration.runner.not.exists", myCustomSpecRunnerPath), isExecution);
    }
    RunConfigurationUtil.inspectWorkingDirectory(false, this, isExecution);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) throws ExecutionException {
    return new RSpecRunCommandLineState(this, env);
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    setTestsFolderPath(readOption(element, TESTS_FOLDER_PATH));
    setTestScriptPath(readOption(element, TEST_SCRIPT_PATH));
    setTestFileMask(readOption(element, TEST_FILE_MASK));
    setExampleNameFilter(readOption(element, EXAMPLE_NAME));
    setSpecArgs(readOption(element, SPEC_ARGS));
    setShouldUseCustomSpecRunner(Boolean.parseBoolean(readOption(element, USE_CUSTOM_SPEC_RUNNER)));
    setCustomSpecRunnerPath(readOption(element, CUSTOM_SPEC_RUNNER_PATH));
    final String testType = readOption(element, TEST_TEST_TYPE);
    for (TestType type : TestType.values()) {
      if (type.name().equals(testType)) setTestType(type);
    }
    final String preloadServer = readOption(element, PRELOAD_SERVER);
    for (PreLoadUtil.PreLoadServer server : PreLoadUtil.PreLoadServer.values()) {
      if (server.name().equals(preloadServer)) setPreloadServer(server);
    }
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    writeOption(element, TESTS_FOLDER_PATH, myTestsFolderPath);
    writeOption(element, TEST_SCRIPT_PATH, myTestScriptPath);
    writeOption(element, TEST_FILE_MASK, myTestFileMask);
    writeOption(element, EXAMPLE_NAME, myExampleNameFilter);
    writeOption(element, SPEC_ARGS, mySpecArgs);
    writeOption(element, USE_CUSTOM_SPEC_RUNNER, String.valueOf(myUseCustomSpecRunner));
    writeOption(element, CUSTOM_SPEC_RUNNER_PATH, myCustomSpecRunnerPath);
    writeOption(element, TEST_TEST_TYPE, myTestType.name());
    writeOption(element, PRELOAD_SERVER, myPreloadServer.name());
    super.writeExternal(element);
    collapsePathsRecursively(element);
  }
}
