package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Key;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyRunConfiguration;

/**
 * Lets another part run some rake configurations its own way: with its console, its process handler and its
 * runner id. The first modifier applicable to a configuration does so.
 */
public interface RakeConsoleModifier {
  ExtensionPointName<RakeConsoleModifier> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.rakeConsoleModifier");

  /**
   * The runner id the run was started with, kept on the command line when a modifier replaced it.
   */
  Key<String> ORIGINAL_RUNNER_ID = Key.create("RakeConsoleModifier.ORIGINAL_RUNNER_ID");

  boolean isApplicable(@NotNull AbstractRubyRunConfiguration configuration);

  @NotNull
  TextConsoleBuilder createConsoleBuilder(@NotNull AbstractRubyRunConfiguration configuration);

  @NotNull
  ProcessHandler createProcessHandler(@NotNull AbstractRubyRunConfiguration configuration, @NotNull RubyCommandLine commandLine,
                                      @NotNull String runnerId) throws ExecutionException;

  /**
   * The runner id to build the command line with instead of the given one; null to keep it.
   */
  @Nullable
  String overrideRunnerId(@NotNull String runnerId);
}
