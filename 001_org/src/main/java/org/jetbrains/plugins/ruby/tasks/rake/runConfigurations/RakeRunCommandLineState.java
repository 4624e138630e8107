/*
 * Builds the run state for a Rake run configuration on top of the shared Ruby test-runner state.
 * Console-modifier extensions are consulted in registration order: an applicable one can supply
 * the console builder, an overriding runner id and the process handler, and the unmodified runner
 * id is stored on the command line. The framework name and whether a test-runner console is
 * attached both follow from the configuration's attached test frameworks. When the process ends,
 * the virtual file system is refreshed asynchronously.
 */
package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.filters.Filter;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.RubyCommandLine;
import org.jetbrains.plugins.ruby.ruby.run.Runner;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyCommandLineData;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.RAbstractTestsCommandLineState;

public class RakeRunCommandLineState extends RAbstractTestsCommandLineState {
  @NonNls private static final String RAKE_FRAMEWORK_NAME = "Rake";
  @NonNls public static final String CUCUMBER_FRAMEWORK_PROPERTY = "Cucumber";

  public RakeRunCommandLineState(RakeRunConfiguration config, ExecutionEnvironment environment) {
    super(config, environment);

    // The first applicable modifier wins and the constructor returns, so later modifiers are not
    // asked; if none applies, the console builder is left unchanged.
    for (RakeConsoleModifier modifier : RakeConsoleModifier.EP_NAME.getExtensions()) {
      if (modifier.isApplicable(getConfig())) {
        setConsoleBuilder(modifier.createConsoleBuilder(getConfig()));
        return;
      }
    }
  }

  @Override
  public RakeRunConfiguration getConfig() {
    // The constructor only accepts a RakeRunConfiguration and passes it to super, so this cast
    // matches that object.
    return (RakeRunConfiguration)super.getConfig();
  }

  @Override
  protected RubyCommandLineData createRunCommandLine() throws ExecutionException {
    return createCommandLine(getConfig(), getRunnerId(), shouldAttachTestRunnerConsole());
  }

  public static RubyCommandLineData createCommandLine(final RakeRunConfiguration config,
                                                      String runnerId,
                                                      boolean attachTestRunnerConsole) throws ExecutionException {
    // The command line is built with the possibly overridden id, while the id passed in is kept as
    // user data below so modifiers can still read it.
    final String overriddenRunnerId = overrideRunnerId(config, runnerId);

    final RubyCommandLineData rubyCommandLineData = config.createCommandLine(overriddenRunnerId, attachTestRunnerConsole);

    final GeneralCommandLine commandLine = rubyCommandLineData.getUserData(RubyCommandLineData.COMMAND_LINE_KEY);
    // The configuration is expected to store its GeneralCommandLine under COMMAND_LINE_KEY; with
    // assertions off, a missing one fails on the next line with a NullPointerException.
    assert commandLine != null;
    // put original(non-overridden) runner to commandLine;
    commandLine.putUserData(RakeConsoleModifier.ORIGINAL_RUNNER_ID, runnerId);
    return rubyCommandLineData;
  }

  @Override
  @NotNull
  protected String getFrameworkName() {
    final List<SupportedTestFramework> supportedTestFrameworks = getConfig().getAttachedTestFrameworks();
    String frameworkName = RAKE_FRAMEWORK_NAME;
    // Only exactly one attached framework picks a specific name; none, or two such as RSpec plus
    // Cucumber, keeps "Rake".
    if (supportedTestFrameworks.size() == 1) {
      switch (supportedTestFrameworks.get(0)) {
        case TEST_UNIT:
          frameworkName = "RubyTestUnit";
          break;
        case RSPEC:
          frameworkName = "RSpec";
          break;
        case CUCUMBER:
          frameworkName = CUCUMBER_FRAMEWORK_PROPERTY;
          break;
      }
    }
    return frameworkName;
  }

  @NotNull
  @Override
  public ConsoleView createAndAttachConsole(@NotNull final Project project,
                                            @NotNull final ProcessHandler processHandler,
                                            @NotNull final Executor executor) throws ExecutionException {
    ConsoleView console = super.createAndAttachConsole(project, processHandler, executor);
    // The listener is registered after the console is created, and the refresh is started without
    // a callback, so termination handling does not wait for it.
    processHandler.addProcessListener(
        new ProcessAdapter() {
          @Override
          public void processTerminated(final ProcessEvent event) {
            //Refresh content to find generated and modified files
            VirtualFileManager.getInstance().asyncRefresh(null);
          }
        }
    );
    return console;
  }

  @Override
  public List<Filter> createConsoleMessageFilters() {
    // The inherited filter list is extended in place with filters built from the project, SDK and
    // working directory, then returned.
    final List<Filter> filters = super.createConsoleMessageFilters();

    final RakeRunConfiguration configuration = getConfig();
    final Project project = configuration.getProject();
    final String root = configuration.getWorkingDirectory();
    final Sdk sdkHome = configuration.getSdk();
    addConsoleFilters(filters, project, sdkHome, root);
    return filters;
  }

  @Override
  protected boolean shouldAttachTestRunnerConsole() {
    // If no frameworks then no attached tests runner
    return !getConfig().getAttachedTestFrameworks().isEmpty();
  }

  @Override
  protected ProcessHandler createOSProcessHandler(@NotNull Runner runner,
                                                  @NotNull RubyCommandLine commandLine,
                                                  boolean attachTestRunnerConsole) throws ExecutionException {
    for (RakeConsoleModifier modifier : RakeConsoleModifier.EP_NAME.getExtensions()) {
      if (modifier.isApplicable(getConfig())) {
        // The same first-applicable rule as the constructor applies; in this path the runner and
        // attachTestRunnerConsole arguments are not used, and the modifier receives this state's
        // runner id.
        return modifier.createProcessHandler(getConfig(), commandLine, getRunnerId());
      }
    }

    return super.createOSProcessHandler(runner, commandLine, attachTestRunnerConsole);
  }

  @NotNull
  private static String overrideRunnerId(@NotNull final RakeRunConfiguration config, @NotNull final String runnerId) {
    // Unlike the other loops, an applicable modifier that returns null does not end the search: if
    // the first returns null and the second returns an id, the second's id is used; with no
    // override the given id is returned unchanged.
    for (RakeConsoleModifier modifier : RakeConsoleModifier.EP_NAME.getExtensions()) {
      if (modifier.isApplicable(config)) {
        String override = modifier.overrideRunnerId(runnerId);
        if (override != null) return override;
      }
    }
    return runnerId;
  }
}
