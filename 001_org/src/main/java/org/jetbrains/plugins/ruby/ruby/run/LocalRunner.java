/*
 * Runs Ruby command lines on this machine. Console and run processes are started from the command
 * line and wrapped by RubyProcessHandler. runCommandLine instead starts the process synchronously:
 * it gathers stdout and stderr into a ProcessOutput, honours the mode's listeners and timeout, and
 * records the exit code. The runner keeps no per-call state, so the single instance serves every
 * module.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.execution.process.ProcessOutputTypes;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.util.PathMappingSettings;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs programs of an interpreter installed on this machine; one runner serves every module.
 */
public class LocalRunner implements Runner {
  /**
   * Stateless, so one shared instance is enough.
   */
  private static final LocalRunner INSTANCE = new LocalRunner();

  private LocalRunner() {
  }

  @NotNull
  public static Runner getRunner(@Nullable final Module module) {
    return INSTANCE;
  }

  /**
   * A local interpreter sees the project's folders where they are, so only the given mappings apply.
   */
  @NotNull
  @Override
  public PathMappingSettings addDefaultMappings(@Nullable final PathMappingSettings settings) {
    // A new object is returned even when settings is null, so the caller's settings are never
    // modified.
    final PathMappingSettings result = new PathMappingSettings();
    if (settings != null) result.addAll(settings);
    return result;
  }

  /**
   * The console's process is started here and handled as any Ruby process; the console writes what the user
   * types to its input.
   */
  @NotNull
  @Override
  public ProcessHandler createConsoleProcessHandler(@NotNull final RubyCommandLine commandLine, final boolean ideDebuggerSupported)
    throws ExecutionException {
    // Started the same way as a run process; the debugger flag is not used here.
    return RubyProcessHandler.createProcessHandler(commandLine.createProcess(), commandLine, null);
  }

  @NotNull
  @Override
  public ProcessHandler createProcessHandler(@NotNull final RubyCommandLine commandLine, @Nullable final String consoleName,
                                             final boolean ideDebuggerSupported) throws ExecutionException {
    return RubyProcessHandler.createProcessHandler(commandLine.createProcess(), commandLine, null);
  }

  @NotNull
  @Override
  public ProcessOutput runCommandLine(@Nullable final Project project, @NotNull final ExecutionMode mode,
                                      @NotNull final RubyCommandLine commandLine) throws ExecutionException {
    final ProcessOutput output = new ProcessOutput();
    // The command line's string is used as the handler's description.
    final ProcessHandler handler = new OSProcessHandler(commandLine.createProcess(), commandLine.getCommandLineString(), null);
    handler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(final ProcessEvent event, final Key outputType) {
        // Only stderr and stdout are collected; other output types, such as system messages, are
        // not added to the result.
        if (outputType == ProcessOutputTypes.STDERR) {
          output.appendStderr(event.getText());
        }
        else if (outputType == ProcessOutputTypes.STDOUT) {
          output.appendStdout(event.getText());
        }
      }
    });
    // The mode's listeners are attached before startNotify so that they see all of the output.
    for (ProcessListener listener : mode.getProcessListeners()) {
      handler.addProcessListener(listener);
    }
    handler.startNotify();
    // A negative timeout means waiting as long as the process runs.
    if (mode.getTimeout() < 0) {
      handler.waitFor();
    }
    else if (!handler.waitFor(mode.getTimeout())) {
      handler.destroyProcess();
      output.setTimeout();
    }
    final Integer exitCode = handler.getExitCode();
    // An unknown exit code, for example after a destroyed process, is reported as -1.
    output.setExitCode(exitCode != null ? exitCode : -1);
    return output;
  }
}
