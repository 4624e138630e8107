package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.PathMappingSettings;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the programs of one Ruby interpreter, on this machine or a remote one, for a module.
 * Ruby command lines keep the runner that is to start them.
 */
public interface Runner {
  /**
   * Starts the command line of an interactive console (IRB and the like), whose input the user types, and gives
   * the handler of its process.
   */
  /**
   * The mappings of the project's folders to where the interpreter sees them: the given ones (none when null) with
   * the runner's own.
   */
  @NotNull
  PathMappingSettings addDefaultMappings(@Nullable PathMappingSettings settings);

  @NotNull
  ProcessHandler createConsoleProcessHandler(@NotNull RubyCommandLine commandLine, boolean ideDebuggerSupported)
    throws ExecutionException;

  /**
   * Starts the command line and gives the handler of its process; consoleName names the run's console, if any.
   */
  @NotNull
  ProcessHandler createProcessHandler(@NotNull RubyCommandLine commandLine, @Nullable String consoleName, boolean ideDebuggerSupported)
    throws ExecutionException;

  /**
   * Runs the command line to its end, as the mode says (its listeners hear the process), and gives what it printed
   * and its exit code.
   */
  @NotNull
  ProcessOutput runCommandLine(@Nullable Project project, @NotNull ExecutionMode mode, @NotNull RubyCommandLine commandLine)
    throws ExecutionException;

  /**
   * The command line of the arguments (the interpreter first) in the working directory (the current one when
   * null), with the environment, given to the preprocessor last.
   */
  @NotNull
  default RubyCommandLine createCommandLine(@Nullable String workingDir, boolean passParentEnvs, @Nullable Map<String, String> envs,
                                            @NotNull Sdk sdk, @Nullable CmdlinePreprocessor preprocessor, boolean askForSudo,
                                            @NotNull String... arguments) throws ExecutionException {
    if (arguments.length == 0) {
      throw new ExecutionException("Nothing to run with " + sdk.getName());
    }
    final RubyCommandLine commandLine = new RubyCommandLine(this, askForSudo);
    commandLine.setExePath(arguments[0]);
    for (int i = 1; i < arguments.length; i++) {
      commandLine.getParametersList().add(arguments[i]);
    }
    if (workingDir != null) {
      commandLine.setWorkDirectory(workingDir);
    }
    if (envs != null) {
      commandLine.getEnvironment().putAll(envs);
    }
    commandLine.setPassParentEnvironment(passParentEnvs);
    commandLine.setCharset(RubyProcessHandler.getOutputEncoding());
    if (preprocessor != null) {
      preprocessor.preprocess(commandLine);
    }
    return commandLine;
  }

  /**
   * Runs the arguments (the interpreter first) to their end in the working directory, as the mode says.
   */
  @NotNull
  default ProcessOutput runInPath(@Nullable String workingDir, @Nullable Project project, @Nullable Map<String, String> envs,
                                  @NotNull ExecutionMode mode, @NotNull Sdk sdk, @Nullable CmdlinePreprocessor preprocessor,
                                  @NotNull String... arguments) throws ExecutionException {
    return runCommandLine(project, mode, createCommandLine(workingDir, true, envs, sdk, preprocessor, false, arguments));
  }
}
