package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.DefaultExecutionResult;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionResult;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.CommandLineState;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParametersList;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.coverage.RubyCoverageEnabledConfiguration;
import org.jetbrains.plugins.ruby.coverage.RubyCoverageUtil;
import org.jetbrains.plugins.ruby.gem.util.BundlerUtil;
import org.jetbrains.plugins.ruby.ruby.run.LocalRunner;
import org.jetbrains.plugins.ruby.ruby.run.RubyConsoleFilterProvider;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.RubyProcessHandler;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.debugger.DebuggerXmlHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a Ruby run configuration: builds its command line (interpreter, interpreter arguments, then the
 * script group that subclasses fill), starts it through a Ruby process handler and shows the output.
 */
public abstract class RubyAbstractCommandLineState extends CommandLineState {
  /**
   * The id of the runner that starts a run under the Ruby debugger (RubyProcessHandler tells it the same way).
   */
  @NonNls private static final String DEBUG_RUNNER_ID = "RubyDebugRunner";
  @NonNls private static final String COVERAGE_RUNNER_ID = "RubyCover";

  private final AbstractRubyRunConfiguration myConfig;
  /**
   * Whether the subclass shows the run in a console of its own (see createAndAttachConsole) rather than the
   * plain one.
   */
  private final boolean myHasOwnConsole;

  protected RubyAbstractCommandLineState(@NotNull final AbstractRubyRunConfiguration config,
                                         @NotNull final ExecutionEnvironment env,
                                         final boolean hasOwnConsole) {
    super(env);
    myConfig = config;
    myHasOwnConsole = hasOwnConsole;
  }

  public AbstractRubyRunConfiguration getConfig() {
    return myConfig;
  }

  public boolean hasOwnConsole() {
    return myHasOwnConsole;
  }

  @Nullable
  public String getRunnerId() {
    final ProgramRunner runner = getEnvironment().getRunner();
    return runner != null ? runner.getRunnerId() : null;
  }

  /**
   * The command line of the run, with the runner to start it, under RubyCommandLineData's keys.
   */
  protected abstract RubyCommandLineData createRunCommandLine() throws ExecutionException;

  /**
   * The interpreter of the configuration's SDK with its interpreter arguments, working directory and
   * environment, collecting coverage when the coverage runner runs it; the script group is for the caller to add.
   */
  @NotNull
  public static RubyCommandLineData createDefaultCommandLine(@NotNull final AbstractRubyRunConfiguration config,
                                                             @Nullable final String runnerId) throws ExecutionException {
    final Sdk sdk = config.getSdk();
    if (sdk == null || sdk.getHomePath() == null) {
      throw new ExecutionException("No Ruby interpreter for " + config.getName());
    }
    final Runner runner = LocalRunner.getRunner(config.getModule());
    final RubyCommandLine commandLine = new RubyCommandLine(runner, false);
    commandLine.setExePath(sdk.getHomePath());
    commandLine.getParametersList().addParametersString(config.getRubyArgs());
    if (!StringUtil.isEmptyOrSpaces(config.getWorkingDirectory())) {
      commandLine.setWorkDirectory(config.getWorkingDirectory());
    }
    commandLine.getEnvironment().putAll(config.getEnvs());
    commandLine.setPassParentEnvironment(config.isPassParentEnvs());
    commandLine.setCharset(RubyProcessHandler.getOutputEncoding());
    final RubyCoverageEnabledConfiguration coverage =
      COVERAGE_RUNNER_ID.equals(runnerId) ? RubyCoverageEnabledConfiguration.getFrom(config) : null;
    if (coverage != null) {
      RubyCoverageUtil.collectCoverage(commandLine, coverage);
    }

    final RubyCommandLineData data = new RubyCommandLineData();
    data.putUserData(RubyCommandLineData.COMMAND_LINE_KEY, commandLine);
    data.putUserData(RubyCommandLineData.RUNNER_KEY, runner);
    return data;
  }

  /**
   * Adds the group holding the script to run; its arguments are to be added to the group after it.
   */
  @NotNull
  public static ParamsGroup addExecutionScriptGroup(@NotNull final String groupId,
                                                    @NotNull final RubyCommandLineData data,
                                                    @NotNull final GeneralCommandLine commandLine,
                                                    @NotNull final String scriptPath) {
    final ParamsGroup group = commandLine.getParametersList().addParamsGroup(groupId);
    group.addParameter(scriptPath);
    return group;
  }

  /**
   * Adds the group holding the script to run, with the script's path as the interpreter sees it (through the
   * mappings, in the form of its system); its arguments are to be added to the group after it.
   */
  @NotNull
  public static ParamsGroup addExecutionScriptGroup(@NotNull final String groupId,
                                                    @NotNull final RubyCommandLineData data,
                                                    @NotNull final GeneralCommandLine commandLine,
                                                    @NotNull final PathMappingSettings mappingSettings,
                                                    @NotNull final RubySdkSystemAccessor systemAccessor,
                                                    @NotNull final String scriptPath) {
    final String remotePath = mappingSettings.convertToRemote(scriptPath);
    return addExecutionScriptGroup(groupId, data, commandLine,
                                   systemAccessor.isWindows() ? remotePath.replace('/', '\\') : remotePath);
  }

  /**
   * Adds the arguments of a string, split as a shell would, to the group.
   */
  public static void addParams(@NotNull final ParamsGroup group, @Nullable final String params) {
    if (params != null) {
      group.addParameters(ParametersList.parse(params));
    }
  }

  @Override
  protected ProcessHandler startProcess() throws ExecutionException {
    return createCommandLineAndProcessHandler().getSecond();
  }

  /**
   * Builds the run's command line (through bundle exec if the configuration says so) and starts it; subclasses
   * listen to the started process here.
   */
  public Pair<RubyCommandLineData, ProcessHandler> createCommandLineAndProcessHandler() throws ExecutionException {
    final RubyCommandLineData data = createRunCommandLine();
    final RubyCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    final Runner runner = data.getUserData(RubyCommandLineData.RUNNER_KEY);
    if (commandLine == null || runner == null) {
      throw new ExecutionException("No command line was built for " + myConfig.getName());
    }
    BundlerUtil.applyBundleExecSettings(myConfig, commandLine);
    return Pair.create(data, createOSProcessHandler(runner, commandLine, isInRubyDebugMode()));
  }

  public boolean isInRubyDebugMode() {
    return isInRubyDebugMode(getRunnerId());
  }

  /**
   * Whether the runner of that id runs under the Ruby debugger.
   */
  public static boolean isInRubyDebugMode(@Nullable final String runnerId) {
    return DEBUG_RUNNER_ID.equals(runnerId);
  }

  /**
   * The filters of the run's console: stack trace lines resolved against the working directory; subclasses
   * add their own.
   */
  public List<Filter> createConsoleMessageFilters() {
    final List<Filter> filters = new ArrayList<Filter>();
    filters.add(new RStackTraceFilter(myConfig.getProject(), myConfig.getWorkingDirectory()));
    return filters;
  }

  /**
   * Adds the filters for output whose paths are relative to root: stack trace lines, then those of the
   * console filter providers.
   */
  public static void addConsoleFilters(@NotNull final List<Filter> filters,
                                       @NotNull final Project project,
                                       @Nullable final Sdk sdk,
                                       @Nullable final String root) {
    filters.add(new RStackTraceFilter(project, root));
    for (RubyConsoleFilterProvider provider : RubyConsoleFilterProvider.EP_NAME.getExtensions()) {
      final Filter filter = provider.createFilter(project, root, sdk);
      if (filter != null) {
        filters.add(filter);
      }
    }
  }

  protected ProcessHandler createOSProcessHandler(@NotNull final Runner runner,
                                                  @NotNull final RubyCommandLine commandLine,
                                                  final boolean ideDebuggerSupported) throws ExecutionException {
    return RubyProcessHandler.createProcessHandler(commandLine.createProcess(), commandLine, getRunnerId());
  }

  /**
   * The console showing the process's output; subclasses with a console of their own override this.
   */
  @NotNull
  public ConsoleView createAndAttachConsole(@NotNull final Project project,
                                            @NotNull final ProcessHandler processHandler,
                                            @NotNull final Executor executor) throws ExecutionException {
    final ConsoleView console = createConsole(executor);
    for (Filter filter : createConsoleMessageFilters()) {
      console.addMessageFilter(filter);
    }
    console.attachToProcess(processHandler);
    return console;
  }

  @Override
  public ExecutionResult execute(@NotNull final Executor executor, @NotNull final ProgramRunner runner) throws ExecutionException {
    final ProcessHandler processHandler = startProcess();
    final ConsoleView console = createAndAttachConsole(myConfig.getProject(), processHandler, executor);
    return new DefaultExecutionResult(console, processHandler);
  }

  /**
   * Whether the run may go through a preloader (Spring, Zeus), which runs the program in its own server: not under
   * the debugger nor for coverage, which must start the program themselves.
   */
  public static boolean preLoaderAllowed(@Nullable final String runnerId) {
    return !isInRubyDebugMode(runnerId) && !COVERAGE_RUNNER_ID.equals(runnerId);
  }

  /**
   * The debugger gem the module's programs are debugged with: its debugger-xml gem.
   *
   * @throws ExecutionException when the module has none that can debug, saying why
   */
  @NotNull
  public static DebugGemHelper selectDebugGemHelper(@NotNull final Sdk sdk, @Nullable final Module module) throws ExecutionException {
    final DebugGemHelper helper = DebuggerXmlHelper.getDebuggerXmlHelper(module);
    if (helper != null && helper.isUsable()) return helper;
    throw new ExecutionException(helper != null ? helper.getErrorMsg() : RBundle.message("ruby.debugger.no.debugger.gem", sdk.getName()));
  }
}
