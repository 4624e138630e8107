/*
 * Builds and starts the process behind an IRB console run. The constructor gives the base state a
 * console builder tied to the configuration. createRunCommandLine then takes the default Ruby
 * command line and adds the configured script and its arguments; it also edits the
 * GeneralCommandLine that travels inside the command line data under a user-data key. Later,
 * createOSProcessHandler starts the process through the runner, and createAndAttachConsole
 * connects that process to the console the builder made.
 */
package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.configurations.ParamsGroup;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.registry.Registry;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.preload.spring.SpringUtil;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyAbstractCommandLineState;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;

final class IrbRunCommandLineState extends RubyAbstractCommandLineState {
  private static final Logger logger = Logger.getInstance(IrbRunCommandLineState.class.getName());

  /**
   * Key of the parameter group that holds the script path and its arguments on the command line.
   */
  @NonNls private static final String RUN_SCRIPT_KEY = "ruby.irb.run.script";

  public IrbRunCommandLineState(@NotNull final IrbRunConfiguration config, @NotNull final ExecutionEnvironment env) {
    super(config, env, true);
    // Reads the configuration back through the cast getter so the console builder gets the same
    // instance the base class keeps.
    final IrbRunConfiguration configuration = getConfig();
    setConsoleBuilder(new IrbConsoleBuilder(configuration.getProject(), configuration));
  }

  public IrbRunConfiguration getConfig() {
    return (IrbRunConfiguration)super.getConfig();
  }

  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    final IrbRunConfiguration config = getConfig();

    final RubyCommandLineData commandLineData = createDefaultCommandLine(config, getRunnerId());
    final GeneralCommandLine cmdLine = commandLineData.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    // Logger.assertTrue only logs an error when the command line is missing; it does not throw, so
    // the code below still runs with it.
    logger.assertTrue(cmdLine != null);
    // Stores FALSE under the debug-console key, so code that reads this key treats the debug
    // console as not allowed for this run.
    commandLineData.putUserData(RubyCommandLineData.DEBUG_CONSOLE_ALLOWED_KEY, Boolean.FALSE);

    // The returned group gets the arguments next, so they are placed after the script path in the
    // same group.
    final ParamsGroup group = addExecutionScriptGroup(RUN_SCRIPT_KEY, commandLineData, cmdLine, config.getScriptPath());
    final Sdk sdk = config.getSdk();
    assert (sdk != null);

    addParams(group, config.getScriptArgs());

    // The registry key defaults to false, so Spring is disabled in the process environment unless
    // the key is turned on; this changes cmdLine's environment in place before the data is
    // returned.
    if (!Registry.is("rubymine.rails.console.use.spring", false)) {
      SpringUtil.disableSpring(cmdLine.getEnvironment(), config.getModule());
    }
    return commandLineData;
  }

  @NotNull
  public ConsoleView createAndAttachConsole(@NotNull Project project,
                                            @NotNull ProcessHandler processHandler,
                                            @NotNull Executor executor) throws ExecutionException {
    // Reuses the console that the builder from the constructor made; attaching sends the process
    // output to that console.
    ConsoleView consoleView = getConsoleBuilder().getConsole();
    consoleView.attachToProcess(processHandler);
    //noinspection ConstantConditions
    return consoleView;
  }


  @SuppressWarnings({"unchecked"})
  @Override
  protected ProcessHandler createOSProcessHandler(@NotNull Runner runner, @NotNull RubyCommandLine commandLine, boolean ideDebuggerSupported)
    throws ExecutionException {

    // Passes the debugger flag through unchanged to the runner's console process handler.
    return runner.createConsoleProcessHandler(commandLine, ideDebuggerSupported);
  }


}
