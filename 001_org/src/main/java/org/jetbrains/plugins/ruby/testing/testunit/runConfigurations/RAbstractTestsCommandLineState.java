/*
 * Base run state for Ruby test frameworks: execute starts the process, attaches a console to its
 * handler and wraps both in an execution result. By default the console is an SM test-runner
 * console named by getFrameworkName, whose tests resolve through RubyQualifiedNameUrlProvider.
 * Subclasses can fall back to the plain console by overriding shouldAttachTestRunnerConsole.
 * Either way, the message filters from createConsoleMessageFilters are added afterwards. Static
 * helpers build shared filters, environment entries, option checks, gem-version arguments and a
 * default interpreter command line for subclasses.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.autotest.ToggleAutoTestAction;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.testframework.sm.runner.SMTRunnerConsoleProperties;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.run.filters.RFileLinksFilter;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.testing.RubyQualifiedNameUrlProvider;

public abstract class RAbstractTestsCommandLineState extends RubyAbstractCommandLineState {
  protected static final Logger LOG = Logger.getInstance(RAbstractTestsCommandLineState.class.getName());

  /**
   * Names of environment entries for test runs; within this class only ENV_KEY_WORK_DIR is
   * written, by addWorkDirParameter.
   */
  @NonNls
  public static final String ENV_KEY_USE_CONSOLE_RUNNER = "INTELLIJ_IDEA_RUN_CONF_USE_CONSOLE_RUNNER";
  @NonNls
  public static final String ENV_KEY_FOLDER_PATH = "INTELLIJ_IDEA_RUN_CONF_FOLDER_PATH";
  @NonNls
  public static final String ENV_KEY_SEARCH_MASK = "INTELLIJ_IDEA_RUN_CONF_SEARCH_MASK";
  @NonNls
  public static final String ENV_KEY_WORK_DIR = "INTELLIJ_IDEA_RUN_CONF_WORKING_DIR";
  @NonNls
  public static final String ENV_KEY_RUBY_ARGS_STRING = "INTELLIJ_IDEA_RUN_CONF_RUBY_ARGS";
  @NonNls
  public static final String ENV_KEY_RUNNER_GEM_REQUIREMENT = "INTELLIJ_IDEA_RUN_CONF_RUNNER_GEM_REQUIREMENT";
  @NonNls
  public static final String ENV_KEY_IDEA_LAUNCHER_CMDLINE = "INTELLIJ_IDEA_RUN_CONF_LAUNCHER_CMDLINE";

  protected RAbstractTestsCommandLineState(final AbstractRubyRunConfiguration config, final ExecutionEnvironment environment) {
    super(config, environment, true);
  }

  /**
   * Serves both as the test runner name given to the console properties and as the name passed
   * when attaching the SM console.
   */
  @NotNull
  protected abstract String getFrameworkName();

  @NotNull
  @Override
  public ConsoleView createAndAttachConsole(@NotNull final Project project, @NotNull final ProcessHandler processHandler,
                                            @NotNull final Executor executor) throws ExecutionException {
    final ConsoleView console;
    // Both branches end with the same message filters being added below, so the filters do not
    // depend on which console is chosen.
    if (shouldAttachTestRunnerConsole()) {
      final String testRunnerName = getFrameworkName();
      final AbstractRubyRunConfiguration runConfiguration = getConfig();
      final SMTRunnerConsoleProperties consoleProperties =
        new SMTRunnerConsoleProperties(runConfiguration, testRunnerName, executor) {
          // Overriding the locator makes test locations in the test tree resolve through
          // RubyQualifiedNameUrlProvider.
          @Override
          @Nullable
          public SMTestLocator getTestLocator() {
            return RubyQualifiedNameUrlProvider.INSTANCE;
          }
        };
      // Stack traces are resolved against the configuration's working directory.
      consoleProperties.addStackTraceFilter(new RStackTraceFilter(project, runConfiguration.getWorkingDirectory()));

      console = SMTestRunnerConnectionUtil.createAndAttachConsole(testRunnerName,
                                                                  processHandler,
                                                                  consoleProperties);
    } else {
      console = super.createAndAttachConsole(project, processHandler, executor);
    }
    addMessageFilters(console);
    return console;
  }

  @NotNull
  @Override
  public ExecutionResult execute(@NotNull final Executor executor, @NotNull final ProgramRunner runner) throws ExecutionException {
    // The process must start first, since the console is attached to its handler.
    final ProcessHandler processHandler = startProcess();
    final ConsoleView console = createAndAttachConsole(getConfig().getProject(), processHandler, executor);
    final DefaultExecutionResult executionResult =
      new DefaultExecutionResult(console, processHandler, createActions(console, processHandler, executor));

    // autotest action
    if (runner instanceof RubyRunner) {
      // Only RubyRunner executions get the auto-test toggle as a restart action; other runners get
      // no restart actions set here.
      executionResult.setRestartActions(new AnAction[]{new ToggleAutoTestAction(getEnvironment())});
    }

    return executionResult;
  }

  /**
   * Subclasses return false to get the plain console from the superclass instead of the test tree.
   */
  protected boolean shouldAttachTestRunnerConsole() {
    return true;
  }

  public List<Filter> createConsoleMessageFilters() {
    final AbstractRubyRunConfiguration config = getConfig();
    // The superclass list is extended in place, so it must be mutable. The shared filters get a
    // null workDir, so RFileLinksFilter receives no explicit directory.
    final List<Filter> result = super.createConsoleMessageFilters();
    result.addAll(commonTestsFilters(config.getProject(), config.getModule(), config.getSdk(), config, null));
    return result;
  }

  public static List<Filter> commonTestsFilters(@NotNull final Project project, @Nullable final Module module,
                                                @Nullable final Sdk sdk,
                                                @NotNull final AbstractRubyRunConfigurationParams configParams,
                                                @Nullable final String workDir) {
    List<Filter> result = new ArrayList<Filter>();
    // The console filters take their directory from configParams, while workDir only reaches
    // RFileLinksFilter, which is added after them.
    addConsoleFilters(result, project, sdk, configParams.getWorkingDirectory());
    result.add(new RFileLinksFilter(module, workDir));
    return result;
  }

  protected static void addWorkDirParameter(final Map<String, String> params, final String workDir) {
    // StringUtil.isEmpty skips only null and ""; a whitespace-only directory is still stored.
    if (!StringUtil.isEmpty(workDir)) {
      params.put(ENV_KEY_WORK_DIR, workDir);
    }
  }

  private void addMessageFilters(final ConsoleView console) {
    // Filters come from createConsoleMessageFilters, so subclass overrides of it decide what is
    // attached.
    for (Filter filter : createConsoleMessageFilters()) {
      console.addMessageFilter(filter);
    }
  }


  protected static boolean containsOptionKey(final String options, final String option) {
    // Options count as present when separated by spaces, e.g. "-v" in "ruby -v -w", while "-v"
    // inside "-vv" does not match. Since && binds tighter than ||, the "=" forms count only for
    // options starting with "--": "--name" matches "-v --name=foo", but "-n" does not match
    // "-n=foo". A null options string throws.
    return options.contains(" " + option + " ") ||
           options.startsWith(option + " ") ||
           options.endsWith(" " + option) || options.equals(option) ||
           option.startsWith("--") &&
           (options.contains(" " + option + "=") || options.startsWith(option + "="));
  }

  protected static String asGemVersionCmdlineArgument(String version) {
    // Wraps the version in underscores, e.g. "0.4.2" becomes "_0.4.2_", the form RubyGems
    // executables accept as a version selector.
    return "_" + version + "_";
  }

  /**
   * Whether the tests may run through a preloader server (Spork, Spring, Zeus): not under the Ruby debugger,
   * which can't reach the server's process.
   */
  protected boolean preLoaderAllowed() {
    return !isInRubyDebugMode();
  }

  /**
   * The SDK's interpreter with the configuration's interpreter arguments and working directory, and the given
   * environment, to be started by the runner; the script is for the caller to add.
   */
  @NotNull
  protected static RubyCommandLineData createDefaultRunCommandLine(@NotNull final AbstractRubyRunConfiguration config,
                                                                   @NotNull final Map<String, String> environment,
                                                                   @NotNull final Runner runner,
                                                                   @NotNull final Sdk sdk) {
    final RubyCommandLine commandLine = new RubyCommandLine(runner, false);
    // The SDK home path serves as the interpreter executable.
    commandLine.setExePath(sdk.getHomePath());
    // Ruby arguments are split from a single parameter string and come before any script the
    // caller appends.
    commandLine.getParametersList().addParametersString(config.getRubyArgs());
    // A blank working directory leaves the command line's own default in place.
    if (!StringUtil.isEmptyOrSpaces(config.getWorkingDirectory())) {
      commandLine.setWorkDirectory(config.getWorkingDirectory());
    }
    // The given environment is copied in last, so its entries replace any already present with the
    // same key.
    commandLine.getEnvironment().putAll(environment);
    final RubyCommandLineData data = new RubyCommandLineData();
    // Both the command line and the runner are stored in the returned data under their keys, for
    // the caller to read back.
    data.putUserData(RubyCommandLineData.COMMAND_LINE_KEY, commandLine);
    data.putUserData(RubyCommandLineData.RUNNER_KEY, runner);
    return data;
  }
}
