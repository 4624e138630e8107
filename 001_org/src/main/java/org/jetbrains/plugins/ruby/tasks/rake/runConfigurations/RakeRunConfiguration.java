/*
 * Holds the settings of a run configuration that starts a Rake task (task name, free-form argument
 * text, attached test frameworks and three Rake flags) and turns them into a Ruby command line.
 * validateConfiguration checks the SDK, working directory, task name, Rake gem and Rakefile in
 * that order before anything runs. createCommandLine builds the default Ruby command and picks
 * Zeus, Spring or the plain Rake gem script as the executable. It then appends the enabled flags,
 * the task with its bracketed argument list, and any KEY=VALUE pairs. Persistence is split between
 * the base class and RakeRunConfigurationExternalizer.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.WriteExternalException;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.rails.preload.zeus.ZeusUtil;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.TaskRunConfiguration;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;

public class RakeRunConfiguration extends AbstractRubyRunConfiguration<RakeRunConfiguration> implements
  RakeRunConfigurationParams, TaskRunConfiguration {

  /**
   * Passed as the runner identifier when the execution script parameter group is created in
   * createCommandLine.
   */
  @NonNls private static final String runnerId = "ruby.rake.runner";

  /**
   * Kept non-null by setTaskName; it may carry a "[args]" suffix, which is replaced only while the
   * command line is built.
   */
  private String taskName = "";
  @NotNull private String taskArgs = "";
  /**
   * Starts as the shared immutable empty list; the setter stores whatever list it is given.
   */
  private List<SupportedTestFramework> attachedTestFrameworks = Collections.emptyList();
  private boolean optionTrace;    // --trace
  private boolean optionDryrun;   // --dry-run
  private boolean optionPrereqs;  // --prereqs

  public RakeRunConfiguration(final Project project, final ConfigurationFactory factory) {
    super(project, factory);
    // New configurations start with the synchronous-IO Ruby interpreter arguments preset.
    setRubyArgs(RunConfigurationUtil.collectArguments(RubyUtil.SYNC_IO_ARGUMENTS));
  }

  /**
   * Copies all six Rake-specific settings through the params interface, so the two sides may be
   * different implementations.
   */
  public static void copyParams(final RakeRunConfigurationParams from, final RakeRunConfigurationParams to) {
    to.setTaskName(from.getTaskName());
    to.setTaskArgs(from.getTaskArgs());
    to.setAttachedTestFrameworks(from.getAttachedTestFrameworks());
    to.setOptionTrace(from.isOptionTraceEnabled());
    to.setOptionDryrun(from.isOptionDryrunEnabled());
    to.setOptionPrereqs(from.isOptionPrereqsEnabled());
  }

  @Override
  protected String getSerializationId() {
    return RakeRunConfigurationExternalizer.getInstance().getID();
  }

  @Override
  protected void validateConfiguration(final boolean isExecution) throws Exception {
    RunConfigurationUtil.inspectSDK(this, isExecution);
    RunConfigurationUtil.inspectWorkingDirectory(true, this, isExecution);
    checkTaskName(this, isExecution);
    checkRakeGem(this, isExecution);
    checkRakefile(this, isExecution);
  }

  private static void checkTaskName(final RakeRunConfiguration rakeRunConfiguration, final boolean isExecution) throws Exception {
    // A name of only spaces, such as "  ", trims to empty and is rejected like a missing name.
    final String taskName = StringUtil.notNullize(rakeRunConfiguration.getTaskName());
    final String trimmedTaskName = taskName.trim();
    if (StringUtil.isEmpty(trimmedTaskName)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.rake.validation.error.no.task"), isExecution);
    }
  }

  private static void checkRakeGem(final RakeRunConfiguration rakeRunConfiguration, final boolean isExecution) throws Exception {
    final Sdk sdk = rakeRunConfiguration.getSdk();
    assert sdk != null;
    // A null script path means the Rake gem's executable was not found for this module and SDK.
    final String gemScript = RakeUtil.getRakeGemExecutableScriptPath(rakeRunConfiguration.getModule(), sdk);

    if (gemScript == null) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(
        RBundle.message("run.configuration.rake.validation.error.no.gem", sdk.getName()),
        isExecution
      );
    }
  }

  private static void checkRakefile(final RakeRunConfiguration rakeRunConfiguration, final boolean isExecution) throws Exception {
    final String workingDir = rakeRunConfiguration.getWorkingDirectory();
    assert !StringUtil.isEmpty(workingDir);

    // The path is resolved to a virtual file, and RakeUtil decides whether a Rakefile exists
    // there.
    final VirtualFile wdVFile = LocalFileSystem.getInstance().findFileByPath(workingDir);
    if (!RakeUtil.rakeFileExists(wdVFile)) {
      RunConfigurationUtil.throwExecutionOrRuntimeException(RBundle.message("run.configuration.rake.validation.error.no.rakefile"),
                                                            isExecution
      );
    }
  }

  @Override
  @NotNull
  protected SettingsEditor<RakeRunConfiguration> createConfigurationEditor() {
    return new RakeRunConfigurationEditor(getProject(), this);
  }

  @Override
  protected RunProfileState createCommandLineState(@NotNull final ExecutionEnvironment env) throws ExecutionException {
    return new RakeRunCommandLineState(this, env);
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    // Base settings are read first, then the Rake-specific ones, the same order writeExternal
    // uses.
    super.readExternal(element);
    RakeRunConfigurationExternalizer.getInstance().readExternal(this, element);
  }

  @Override
  public void writeExternal(@NotNull final Element element) throws WriteExternalException {
    super.writeExternal(element);
    RakeRunConfigurationExternalizer.getInstance().writeExternal(this, element);
    // Collapsing runs last, so the paths written by both the base class and the externalizer are
    // covered.
    collapsePathsRecursively(element);
  }

  /**
   * Builds on the default Ruby command line and changes its environment map in place.
   * Test-framework setup applies only when withTestFrameworks is true, and the console title
   * decides whether a preloader may be used. The returned data still carries the command line
   * under COMMAND_LINE_KEY.
   */
  public RubyCommandLineData createCommandLine(final String consoleTitle, final boolean withTestFrameworks) throws ExecutionException {
    final RubyCommandLineData data = RubyAbstractCommandLineState.createDefaultCommandLine(this, consoleTitle);
    final GeneralCommandLine commandLine = data.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    assert commandLine != null;
    final Map<String, String> envMap = commandLine.getEnvironment();

    final Sdk sdk = getSdk();
    assert sdk != null;
    final RubySdkAdditionalData additionalData = RubySdkUtil.getRubySdkAdditionalData(sdk);

    final PathMappingSettings mappingSettings =
      additionalData.getRunner(getModule()).addDefaultMappings(getMappingSettings());

    if (withTestFrameworks) {
      configureTestFrameworks(envMap, getAttachedTestFrameworks());
    }

    final boolean isPreLoaderAllowed = RubyAbstractCommandLineState.preLoaderAllowed(consoleTitle);
    // Zeus takes priority: when it is running, Spring is not used even if available.
    final boolean usePreloader = isPreLoaderAllowed && PreLoadUtil.PreLoadServer.Zeus.isRunning(getModule());
    final boolean useSpring = isPreLoaderAllowed && SpringUtil.isSpringAvailable(getModule());

    final String executable;
    if (usePreloader) {
      executable = ZeusUtil.getZeusExecutable(getModule(), sdk);
    }
    else if (useSpring) {
      executable = SpringUtil.getSpringExecutable(getModule(), sdk);
    }
    else {
      // This is the same lookup checkRakeGem validates, so a validated configuration reaches the
      // assert below with a path.
      executable = RakeUtil.getRakeGemExecutableScriptPath(getModule(), sdk);
    }
    assert executable != null : "rake executable path must not be null here";

    final ParamsGroup executionParamsGroup = RubyAbstractCommandLineState.addExecutionScriptGroup(
      runnerId, data, commandLine, mappingSettings, additionalData.getSdkSystemAccessor(), executable
    );

    // Zeus and Spring run Rake as a subcommand, so "rake" becomes the first parameter, ahead of
    // the flags and the task.
    if (usePreloader || useSpring) {
      executionParamsGroup.addParameter("rake");
    }

    if (usePreloader) {
      // With Zeus the RAILS_ENV variable is dropped from the child environment.
      envMap.remove("RAILS_ENV");
    }

    if (isOptionTraceEnabled()) {
      executionParamsGroup.addParameter("--trace");
    }

    if (isOptionDryrunEnabled()) {
      executionParamsGroup.addParameter("--dry-run");
    }

    if (isOptionPrereqsEnabled()) {
      executionParamsGroup.addParameter("--prereqs");
    }

    // Others rake arguments and/or task name
    addTaskArguments(executionParamsGroup);

    return data;
  }

  /**
   * RSpec gets formatter options merged into any existing SPEC_OPTS value instead of overwriting
   * it. Every registered modifier provider then sees the framework list and can change the same
   * environment map, in extension order.
   */
  private static void configureTestFrameworks(@NotNull final Map<String, String> envMap,
                                              @NotNull final List<? extends SupportedTestFramework> attachedTestFrameworks) {

    if (attachedTestFrameworks.contains(SupportedTestFramework.RSPEC)) {
      final String SPEC_OPTS = "--require teamcity/spec/runner/formatter/teamcity/formatter --format Spec::Runner::Formatter::TeamcityFormatter";
      RakeRunConfigurationUtil.mergeWithCurrentOPTs(envMap, SPEC_OPTS, "SPEC_OPTS");
    }

    final RakeRunCommandLineModifierProvider[] providers = Extensions.getExtensions(RakeRunCommandLineModifierProvider.EXTENSION_POINT_NAME);
    for (final RakeRunCommandLineModifierProvider provider : providers) {
      provider.processCommandLine(attachedTestFrameworks, envMap);
    }
  }

  /** Extract PARAMETERS=VALUE-like options and other rake arguments from the arguments field. */
  private void addTaskArguments(final ParamsGroup paramsGroup) {
    // Each whitespace-separated token is sorted: one with text on both sides of "=" (for example
    // "VERSION=3") is a guessed option, and anything else (including "=x") is a task argument.
    final List<String> guessOptions = new ArrayList<String>();
    final List<String> rakeArguments = new ArrayList<String>();

    // Leading whitespace makes split yield an empty first token, and an empty string yields one
    // empty token; the isNotEmpty check drops both.
    for (String s : getTaskArgs().split("\\s+")) {
      if (StringUtil.isNotEmpty(s)) {
        if (s.matches("\\S+=\\S+")) {
          guessOptions.add(s);
        } else {
          rakeArguments.add(s);
        }
      }
    }

    // This must run before the task command is built. It rewrites the task name only while the
    // command is built, so a bracket suffix in the name is replaced by the arguments from the
    // arguments field.
    final String storedTaskName = taskName;
    stripBracketArgs();
    // Example: task "db:migrate[old]" with arguments "VERSION=3 foo bar" gives the parameters
    // "db:migrate[foo,bar]" and then "VERSION=3".
    String taskCommand = taskName + formatArgList(rakeArguments);
    // The stored name is put back at once, so the saved configuration keeps its bracket suffix.
    taskName = storedTaskName;
    // The string is empty only when the task name is empty and there are no task arguments, a name
    // that validation rejects.
    if (!taskCommand.isEmpty()) {
      paramsGroup.addParameter(taskCommand);
    }

    // Guessed options go after the task, in the order they appeared in the argument text.
    for (final String param : guessOptions) {
      paramsGroup.addParameter(param);
    }
  }

  /**
   * Joins the arguments with commas inside square brackets, so ["foo", "bar"] gives "[foo,bar]".
   * An empty list gives an empty string, which leaves the task name unchanged.
   */
  private static String formatArgList(final List<String> args) {
    StringBuilder str = new StringBuilder();
    if (args.isEmpty()) {
      return str.toString();
    }
    int l = args.size();
    str.append("[");
    for (int i = 0; i < l; i++) {
      str.append(args.get(i));
      if (i < l - 1) {
        str.append(",");
      }
    }
    str.append("]");
    return str.toString();
  }

  /** Strips a trailing "[args]" part from the task name, e.g. "task[arg]" becomes "task". */
  private void stripBracketArgs() {
    // The whole name must match, with at least one non-space character inside the brackets, so
    // "task[]" or "a b[c]" are left as they are. For "a[b][c]" the greedy first group keeps "a[b]"
    // and only "[c]" is removed.
    final Matcher m = Pattern.compile("(\\S+)(\\[\\S+\\])").matcher(taskName);
    if (m.matches()) {
      // Without task arguments the suffix is still removed, so "task[arg]" with no arguments runs
      // as plain "task".
      taskName = m.group(1);
    }
  }

  @Override
  public String getTaskName() {
    return taskName;
  }

  @Override
  @NotNull
  public String getTaskArgs() {
    return taskArgs;
  }

  @Override
  @NotNull
  public List<SupportedTestFramework> getAttachedTestFrameworks() {
    return attachedTestFrameworks;
  }

  @Override
  public void setTaskName(@Nullable String taskName) {
    // Null becomes the empty string, so getTaskName never returns null despite its missing
    // annotation.
    this.taskName = StringUtil.notNullize(taskName);
  }

  @Override
  public void setTaskArgs(@Nullable String taskArgs) {
    this.taskArgs = StringUtil.notNullize(taskArgs);
  }

  @Override
  public void setAttachedTestFrameworks(@NotNull List<SupportedTestFramework> attachedTestFrameworks) {
    this.attachedTestFrameworks = attachedTestFrameworks;
  }

  @Override
  public boolean isOptionTraceEnabled() {
    return optionTrace;
  }

  @Override
  public boolean isOptionDryrunEnabled() {
    return optionDryrun;
  }

  @Override
  public boolean isOptionPrereqsEnabled() {
    return optionPrereqs;
  }

  @Override
  public void setOptionTrace(final boolean enabled) {
    optionTrace = enabled;
  }

  @Override
  public void setOptionDryrun(final boolean enabled) {
    optionDryrun = enabled;
  }

  @Override
  public void setOptionPrereqs(final boolean enabled) {
    optionPrereqs = enabled;
  }
}
