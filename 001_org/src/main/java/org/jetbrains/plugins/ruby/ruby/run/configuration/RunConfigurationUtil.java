package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.ruby.run.PortForwarding;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkSystemAccessor;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;

/**
 * Helpers of the Ruby run configurations: creating them, their argument strings and their checks.
 */
public class RunConfigurationUtil {
  private RunConfigurationUtil() {
  }

  /**
   * A new configuration of the factory, made from its template, under the given name.
   */
  @NotNull
  public static RunnerAndConfigurationSettings createSettings(@NotNull final Project project,
                                                              @NotNull final ConfigurationFactory factory,
                                                              @NotNull final String name) {
    return RunManager.getInstance(project).createRunConfiguration(name, factory);
  }

  /**
   * Joins arguments into one string that splits back into the same arguments: an argument holding blanks
   * (or nothing) is put in double quotes.
   */
  @NotNull
  public static String argsToString(@Nullable final String[] args) {
    if (args == null) return "";
    final StringBuilder builder = new StringBuilder();
    for (String arg : args) {
      if (builder.length() > 0) builder.append(' ');
      if (arg.isEmpty() || arg.matches(".*\\s.*")) {
        builder.append('"').append(arg).append('"');
      } else {
        builder.append(arg);
      }
    }
    return builder.toString();
  }

  @NotNull
  public static String collectArguments(@NotNull final String... args) {
    return argsToString(args);
  }

  /**
   * Reports a problem: as an ExecutionException when the configuration is being started, else as an error
   * of the configuration shown in its editor.
   */
  public static void throwExecutionOrRuntimeException(@NotNull final String message, final boolean isExecution)
    throws ExecutionException, RuntimeConfigurationError {
    if (isExecution) {
      throw new ExecutionException(message);
    }
    throw new RuntimeConfigurationError(message);
  }

  /**
   * The configuration must have a Ruby SDK whose interpreter is still there.
   */
  public static void inspectSDK(@NotNull final AbstractRubyRunConfiguration configuration, final boolean isExecution)
    throws ExecutionException, RuntimeConfigurationError {
    final Sdk sdk = configuration.getSdk();
    if (sdk == null) {
      throwExecutionOrRuntimeException(RBundle.message("run.configuration.sdk.not.specified"), isExecution);
    }
    else if (!RubySdkType.isRubySdk(sdk) || sdk.getHomePath() == null || !RubySdkType.getInstance().isValidSdkHome(sdk.getHomePath())) {
      throwExecutionOrRuntimeException(RBundle.message("run.configuration.sdk.invalid", sdk.getName()), isExecution);
    }
  }

  /**
   * A given working directory must be an existing folder; when isRequired, it must be given.
   */
  public static void inspectWorkingDirectory(final boolean isRequired,
                                             @NotNull final AbstractRubyRunConfiguration configuration,
                                             final boolean isExecution) throws ExecutionException, RuntimeConfigurationError {
    final String workingDirectory = configuration.getWorkingDirectory();
    if (StringUtil.isEmptyOrSpaces(workingDirectory)) {
      if (isRequired) {
        throwExecutionOrRuntimeException(RBundle.message("run.configuration.working.directory.not.specified"), isExecution);
      }
      return;
    }
    if (!new File(workingDirectory).isDirectory()) {
      throwExecutionOrRuntimeException(RBundle.message("run.configuration.working.directory.not.exists", workingDirectory), isExecution);
    }
  }

  /**
   * Adds a port forwarding to those of the run.
   */
  public static void addPortForwarding(@NotNull final RubyCommandLineData data, @NotNull final PortForwarding forwarding) {
    List<PortForwarding> forwardings = data.getUserData(RubyCommandLineData.PORT_FORWARDINGS_KEY);
    if (forwardings == null) {
      forwardings = new ArrayList<PortForwarding>();
      data.putUserData(RubyCommandLineData.PORT_FORWARDINGS_KEY, forwardings);
    }
    forwardings.add(forwarding);
  }

  /**
   * Sets the interpreter arguments of a configuration a producer made.
   */
  public static void setupRubyArgs(@NotNull final AbstractRubyRunConfiguration configuration, @Nullable final String rubyArgs) {
    configuration.setRubyArgs(rubyArgs);
  }

  /**
   * Hands a launcher's command line (the program and its arguments, the program as the SDK's side names it) to a
   * runner script that starts it itself: joined as argsToString does, under INTELLIJ_IDEA_RUN_CONF_LAUNCHER_CMDLINE.
   */
  public static void writeLauncherArgsToEnv(@NotNull final RubySdkSystemAccessor accessor,
                                            @NotNull final Map<String, String> env,
                                            @NotNull final GeneralCommandLine launcherCmdLine) {
    final List<String> commands = launcherCmdLine.getCommands();
    final String[] args = commands.toArray(new String[commands.size()]);
    if (args.length > 0 && accessor.isWindows()) {
      args[0] = args[0].replace('/', '\\');
    }
    env.put("INTELLIJ_IDEA_RUN_CONF_LAUNCHER_CMDLINE", argsToString(args));
  }

  /**
   * Tests of a Rails application run in its test environment: sets RAILS_ENV to "test" in the
   * environment of a configuration a producer made, unless it names an environment already.
   */
  public static void setRailsDefaultTestEnvironment(@NotNull final AbstractRubyRunConfiguration configuration,
                                                    @Nullable final Module module) {
    if (module == null || !RailsFacetUtil.hasRailsSupport(module) || configuration.getEnvs().containsKey("RAILS_ENV")) {
      return;
    }
    final Map<String, String> envs = new LinkedHashMap<String, String>(configuration.getEnvs());
    envs.put("RAILS_ENV", "test");
    configuration.setEnvs(envs);
  }
}
