package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.process.ProcessHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the programs of one Ruby interpreter, on this machine or a remote one, for a module.
 * Ruby command lines keep the runner that is to start them.
 */
public interface Runner {
  /**
   * Starts the command line of an interactive console (IRB and the like), whose input the user types, and gives
   * the handler of its process.
   */
  @NotNull
  ProcessHandler createConsoleProcessHandler(@NotNull RubyCommandLine commandLine, boolean ideDebuggerSupported)
    throws ExecutionException;
}
