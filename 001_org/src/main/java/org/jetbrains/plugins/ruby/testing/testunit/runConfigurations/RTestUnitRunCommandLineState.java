/*
 * Builds the process command line that runs Test::Unit or Shoulda tests from a run configuration.
 * createRunCommandLine starts from the default Ruby command line and may put a Spring, Zeus or DRb
 * preloader executable in front. It then adds arguments for one of three test types: a whole
 * folder, one script or one method. Folder runs always execute a bundled runner script, which gets
 * the folder, the file mask and any preloader launcher through environment variables rather than
 * arguments. The configured runner options are appended last, and the same options decide whether
 * the test runner console is attached.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams.TestType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;

public class RTestUnitRunCommandLineState extends RAbstractTestsCommandLineState {
  @NonNls public static final String RTEST_UNIT_FRAMEWORK_PROPERTY = "RubyTestUnit";

  @NonNls
  public static final String ENV_KEY_TESTUNIT_LOADPATH_PATCH = "RUBYMINE_TESTUNIT_REPORTER";

  @NonNls
  public static final String ENV_KEY_IDEA_TUNIT_DRB_RUNNER_PATH = "INTELLIJ_IDEA_TUNIT_DRB_RUNNER_PATH";
  @NonNls
  private static final String RUNNER_SCRIPT_PATH = "rb/testing/runner/tunit_or_minitest_in_folder_runner.rb";

  /**
   * Method selection prefix: plain names become --name="name", while Shoulda names are wrapped in
   * an anchored regular expression.
   */
  @NonNls
  public static final String TESTS_CHOOSE_METHOD_PARAMETER = "--name=";
  private static final List<SupportedTestFramework> SUPPORTED_FRAMEWORKS =
    Arrays.asList(SupportedTestFramework.TEST_UNIT, SupportedTestFramework.SHOULDA);

  @NonNls private static final String RUNNER_ID = "ruby.tests.testunit.runner";

  /**
   * If any of these keys appears in the runner options, isGUIRunnerEnabled returns false and no
   * test runner console is attached.
   */
  @NonNls private static final String[] GUI_RUNNER_OPTIONS = new String[]{"-r", "--runner", "--console", "--fox", "--gtk"};

  public RTestUnitRunCommandLineState(RTestUnitRunConfiguration config,
                                      ExecutionEnvironment environment) {
    super(config, environment);
  }

  @Override
  public RTestUnitRunConfiguration getConfig() {
    return (RTestUnitRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final RTestUnitRunConfiguration config = getConfig();

    // Create base command line
    final RubyCommandLineData rubyCommandLineData = createDefaultCommandLine(config, getRunnerId());
    // The default command line must carry both the GeneralCommandLine and the Runner, since every
    // later step edits this command line and its environment in place.
    final GeneralCommandLine commandLine = rubyCommandLineData.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    LOG.assertTrue(commandLine != null);
    final Runner runner = rubyCommandLineData.getUserData(RubyCommandLineData.RUNNER_KEY);
    LOG.assertTrue(runner != null);
    // GeneralCommandLine.getEnvironment returns the command line's own map, so removing RAILS_ENV
    // or adding the folder keys below changes what the launched process sees.
    Map<String, String> environment = commandLine.getEnvironment();

    final Sdk sdk = config.getSdk();
    assert sdk != null;

    final TestType testType = config.getTestType();
    final RubySdkAdditionalData rubySdkData = RubySdkUtil.getRubySdkAdditionalData(sdk);


    // Every path handed to the process below goes through convertToRemote on these mappings.
    final PathMappingSettings mappingSettings = runner.addDefaultMappings(config.getMappingSettings());
    final String testScriptPath = config.getTestScriptPath();

    // Stays null unless a preloader executable was found for a non-folder run; the test type
    // switch then either adds the script to it or creates a group that runs the script itself.
    ParamsGroup exe_group = null;

    String executablePath = null;
    // When preloading is not allowed, only debugging info is shown and executablePath stays null,
    // so the tests run without a preloader.
    if (preLoaderAllowed()) {
      switch (config.getPreloadServer()) {
        case Spring:
          executablePath = SpringUtil.getSpringExecutable(config.getModule(), sdk);
          if (executablePath != null) {
            // For folder runs the preloader is not added here; its path stays in executablePath
            // and reaches the runner script through the environment.
            if (testType != TestType.ALL_IN_FOLDER) {
              exe_group = addExecutionScriptGroup(RUNNER_ID, rubyCommandLineData, commandLine, executablePath);
              addParams(exe_group, "testunit");
            }
          }
          break;
        case Zeus:
          executablePath = ZeusUtil.getZeusExecutable(config.getModule(), sdk);
          if (executablePath != null) {
            if (testType != TestType.ALL_IN_FOLDER) {
              exe_group = addExecutionScriptGroup(RUNNER_ID, rubyCommandLineData, commandLine, executablePath);
              addParams(exe_group, "test");
            }
            // RAILS_ENV is dropped whenever the Zeus executable is found, folder runs included.
            environment.remove("RAILS_ENV");
          }
          break;
        case DRb:
          executablePath = findSporkDrbRunnerPath();
          // Unlike Spring and Zeus, a missing DRb runner aborts the whole launch instead of
          // falling back to a plain run.
          if (executablePath == null) {
            throw new ExecutionException(RBundle.message("execution.error.testunit.spork.script.not.found"));
          }
          if (testType != TestType.ALL_IN_FOLDER) {
            exe_group = addExecutionScriptGroup(RUNNER_ID, rubyCommandLineData, commandLine, executablePath);
          }
          break;
      }
    }
    else {
      PreLoadUtil.showDebuggingInfo(config.getProject(), config.getPreloadServer());
    }

    switch (testType) {
      case ALL_IN_FOLDER:
        environment.put("INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH", mappingSettings.convertToRemote(config.getTestsFolderPath()));
        environment.put("INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK", config.getTestFileMask());
        addWorkDirParameter(environment, mappingSettings.convertToRemote(config.getWorkingDirectory()));

        // Only set when a preloader executable was found above; the launcher arguments of a
        // default run command line are then written into the environment next to the preloader's
        // remote path.
        if (executablePath != null) {
          environment.put(ENV_KEY_IDEA_TUNIT_DRB_RUNNER_PATH, mappingSettings.convertToRemote(executablePath));
          GeneralCommandLine launcherCmdLine =
            (GeneralCommandLine)createDefaultRunCommandLine(config, commandLine.getEnvironment(), runner, sdk)
              .getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
          assert launcherCmdLine != null;
          RunConfigurationUtil.writeLauncherArgsToEnv(rubySdkData.getSdkSystemAccessor(), environment, launcherCmdLine);
        }
        // Replaces any preloader path, so the process always executes the bundled runner, which
        // reads the preloader from the environment.
        executablePath = RubyUtil.getScriptFullPath(RUNNER_SCRIPT_PATH);
        assert executablePath != null;

        exe_group = addExecutionScriptGroup(RUNNER_ID, rubyCommandLineData, commandLine, executablePath);
        break;
      case TEST_METHOD:
        // When a preloader group exists, the script becomes its argument as a remote path;
        // otherwise the script path itself, unconverted, is the executed script.
        if (exe_group != null) {
          addParams(exe_group, mappingSettings.convertToRemote(testScriptPath));
        }
        else {
          exe_group = addExecutionScriptGroup(RUNNER_ID, rubyCommandLineData, commandLine, testScriptPath);
        }

        final String testMethodName = config.getTestMethodName();
        if (ShouldaUtil.isShouldaTestMethodName(testMethodName)) {
          // For a Shoulda name N this produces "--name=/\AN/" with N regexp-escaped, so a name
          // containing "." matches a literal dot at the start of the test name.
          addParams(exe_group, "\"" + TESTS_CHOOSE_METHOD_PARAMETER + "/\\A" +
                               StringUtil.escapeToRegexp(testMethodName) + "/\"");
        }
        else {
          // For example, test_add becomes --name="test_add".
          addParams(exe_group, TESTS_CHOOSE_METHOD_PARAMETER + "\"" + testMethodName + "\""
          );
        }
        break;
      case TEST_SCRIPT:
        if (exe_group != null) {
          addParams(exe_group, mappingSettings.convertToRemote(testScriptPath));
        }
        else {
          exe_group = addExecutionScriptGroup(RUNNER_ID, rubyCommandLineData, commandLine, testScriptPath);
        }
        break;
    }

    // Runner options always come after the script and test selection arguments.
    addParams(exe_group, config.getRunnerOptions());
    return rubyCommandLineData;
  }

  /**
   * Returns true only when none of GUI_RUNNER_OPTIONS is found in the runner options; the first
   * key found returns false.
   */
  public static boolean isGUIRunnerEnabled(RTestUnitRunConfiguration config) {
    final String runnerOptions = config.getRunnerOptions();
    for (String checkedOption : GUI_RUNNER_OPTIONS) {
      if (containsOptionKey(runnerOptions, checkedOption)) {
        return false;
      }
    }
    return true;
  }

  private boolean isGUIRunnerEnabledForState() {
    return isGUIRunnerEnabled(getConfig());
  }

  @Override
  protected boolean shouldAttachTestRunnerConsole() {
    return isGUIRunnerEnabledForState();
  }

  @Override
  @NotNull
  protected String getFrameworkName() {
    return RTEST_UNIT_FRAMEWORK_PROPERTY;
  }

  /**
   * Delegates to the rake helper with only the Test::Unit and Shoulda frameworks.
   */
  public static void configureTestFrameworkSupport(@NotNull final Map<String, String> envMap,
                                                   @NotNull final Sdk sdk,
                                                   @Nullable final Module module,
                                                   @NotNull final PathMappingSettings mappingSettings)
    throws ExecutionException {
    RakeRunConfigurationUtil.configureTestFrameworksSupport(envMap, sdk, module, SUPPORTED_FRAMEWORKS, mappingSettings);
  }

  @Nullable
  private String findSporkDrbRunnerPath() {
    final RTestUnitRunConfiguration config = getConfig();
    final Sdk alternativeSdk = config.getAlternativeSdk();
    final Module module = config.getModule();
    // The alternative SDK is passed only when the configuration says to use it; otherwise null is
    // passed and the helper picks the runner from the module.
    final Sdk sdkOfRunner = config.shouldUseAlternativeSdk() ? alternativeSdk : null;
    final String path = PreLoadUtil.determinePreferredTUnitSporkDrbRunnerExecutablePath(module, sdkOfRunner);
    return path;
  }
}
