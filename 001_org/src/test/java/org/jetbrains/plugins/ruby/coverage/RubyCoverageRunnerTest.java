package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.idea.Launcher;
import com.intellij.openapi.application.PathManager;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RubyCoverageRunnerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void runsRubyConfigurationsWithCoverageButNotScratches() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    ProgramRunner runner = null;
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
      if (extension instanceof RubyCoverageRunner) runner = (ProgramRunner)extension;
    }
    RubyRunConfiguration configuration =
      new RubyRunConfiguration(launcher.getProject(), RubyRunConfigurationType.getInstance().getRubyScriptFactory());
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    assertTrue(runner.canRun("Coverage", configuration));
    assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration));
    configuration.setWorkingDirectory(PathManager.getConfigPath() + "/scratches");
    assertFalse(runner.canRun("Coverage", configuration));
    assertTrue(runner.createConfigurationData(null) instanceof CoverageRunnerData);
    launcher.getApplication().dispose();
  }
}
