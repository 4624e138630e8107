package org.jetbrains.plugins.ruby.console.config;

import com.intellij.execution.filters.TextConsoleBuilder;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.run.filters.RStackTraceFilter;

/**
 * Makes the console of an IRB run: one console per run, which code can be sent to and whose stack traces link to
 * the files under the configuration's working directory.
 */
public class IrbConsoleBuilder extends TextConsoleBuilder {
  private final Project myProject;
  private final IrbRunConfiguration myConfiguration;
  private ConsoleView myConsole;

  public IrbConsoleBuilder(@NotNull final Project project, @NotNull final IrbRunConfiguration configuration) {
    myProject = project;
    myConfiguration = configuration;
  }

  @Override
  public ConsoleView getConsole() {
    if (myConsole == null) {
      myConsole = new IrbConsoleView(myConfiguration);
      myConsole.addMessageFilter(new RStackTraceFilter(myProject, myConfiguration.getWorkingDirectory()));
    }
    return myConsole;
  }
}
