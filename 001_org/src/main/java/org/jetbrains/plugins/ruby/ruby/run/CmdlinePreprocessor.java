package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.configurations.GeneralCommandLine;

import org.jetbrains.annotations.NotNull;

/**
 * Changes a command line before it is started (its program, parameters or environment), e.g. to run it through
 * bundler.
 */
public interface CmdlinePreprocessor {
  void preprocess(@NotNull GeneralCommandLine cmdline);
}
