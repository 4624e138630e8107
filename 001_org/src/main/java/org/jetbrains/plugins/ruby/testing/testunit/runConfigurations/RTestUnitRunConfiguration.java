package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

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
 * Runs Test::Unit, Shoulda and minitest tests: every test script of a folder matching a mask, one script, or
 * one test of a script (chosen by its method name), with runner options after them.
 */
public class RTestUnitRunConfiguration extends AbstractRubyRunConfiguration<RTestUnitRunConfiguration>
  implements AbstractRubyTestsRunConfigurationParams {
  @NonNls public static final String DEFAULT_TESTS_SEARCH_MASK = "**/{*_test,test_*}.rb";

  @NonNls private static final String TESTS_FOLDER_PATH = "TESTS_FOLDER_PATH";
  @NonNls private static final String TEST_SCRIPT_PATH = "TEST_SCRIPT_PATH";
  @NonNls private static final String TEST_FILE_MASK = "TEST_FILE_MASK";
  @NonNls private static final String TEST_METHOD_NAME = "TEST_METHOD_NAME";
  @NonNls private static final String TEST_TEST_TYPE = "TEST_TEST_TYPE";
  @NonNls private static final String RUNNER_OPTIONS = "RUNNER_OPTIONS";
  @NonNls private static final String PRELOAD_SERVER = "PRELOAD_SERVER";

  private String myTestsFolderPath = "";
  private String myTestScriptPath = "";
  private String myTestFileMask = "";
  private String myTestMethodName = "";
  private String myRunnerOptions = "";
  private TestType myTestType = TestType.TEST_SCRIPT;
  private PreLoadUtil.PreLoadServer myPreloadServer = PreLoadUtil.PreLoadServer.None;

  public RTestUnitRunConfiguration(final Project project, final ConfigurationFactory factory) {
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

  @NotNull
  public PreLoadUtil.PreLoadServer getPreloadServer() {
    return myPreloadServer;
  }

  public void setPreloadServer(@Nullable final PreLoadUtil.PreLoadServer server) {
    myPreloadServer = server != null ? server : PreLoadUtil.PreLoadServer.None;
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
    if (myTestType == TestType.ALL_IN_FOLDER) {
      if (StringUtil.isEmptyOrSpaces(myTestsFolderPath) || !new File(myTestsFolderPath).isDirectory()) {
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.folder.not.exists", myTestsFolderPath), isExecution);
      }
    }
    else {
      if (StringUtil.isEmptyOrSpaces(myTestScriptPath) || !new File(myTestScriptPath).isFile()) {
        RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.tests.script.not.exists", myTestScriptPath), isExecution);
      }
      if (myTestType == TestType.TEST_METHOD && StringUtil.isEmptyOrSpaces(myTestMethodName)) {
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
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    setTestsFolderPath(readOption(element, TESTS_FOLDER_PATH));
    setTestScriptPath(readOption(element, TEST_SCRIPT_PATH));
    setTestFileMask(readOption(element, TEST_FILE_MASK));
    setTestMethodName(readOption(element, TEST_METHOD_NAME));
    setRunnerOptions(readOption(element, RUNNER_OPTIONS));
    setTestType(readEnum(TestType.class, readOption(element, TEST_TEST_TYPE)));
    setPreloadServer(readEnum(PreLoadUtil.PreLoadServer.class, readOption(element, PRELOAD_SERVER)));
  }

  @Nullable
  private static <E extends Enum<E>> E readEnum(@NotNull final Class<E> enumClass, @Nullable final String name) {
    for (E value : enumClass.getEnumConstants()) {
      if (value.name().equals(name)) return value;
    }
    return null;
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    writeOption(element, TESTS_FOLDER_PATH, myTestsFolderPath);
    writeOption(element, TEST_SCRIPT_PATH, myTestScriptPath);
    writeOption(element, TEST_FILE_MASK, myTestFileMask);
    writeOption(element, TEST_METHOD_NAME, myTestMethodName);
    writeOption(element, RUNNER_OPTIONS, myRunnerOptions);
    writeOption(element, TEST_TEST_TYPE, myTestType.name());
    writeOption(element, PRELOAD_SERVER, myPreloadServer.name());
    super.writeExternal(element);
    collapsePathsRecursively(element);
  }
}
