/*
 * Covers the Ruby coverage program runner: which executor and configuration it accepts, and a full
 * run with coverage whose data the engine and annotator then read. The runner is looked up among
 * the registered program runners. The run uses a hand-made executor with the id Coverage and
 * starts calc.rb with argument 5 on the machine's Ruby. The test then checks the printed output,
 * the per-line hits and the covered line counts.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.BaseCoverageAnnotator;
import com.intellij.coverage.CoverageRunnerData;
import com.intellij.execution.Executor;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.rt.coverage.data.LineData;
import com.intellij.rt.coverage.data.ProjectData;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.*;

public class RubyCoverageRunnerTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Returns the first registered program runner that is a RubyCoverageRunner, or null when there
   * is none.
   */
  private static ProgramRunner coverageRunner(Launcher launcher) {
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
      if (extension instanceof RubyCoverageRunner) return (ProgramRunner)extension;
    }
    return null;
  }

  @Test
  public void runsRubyConfigurationsWithCoverageButNotScratches() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    ProgramRunner runner = coverageRunner(launcher);
    RubyRunConfiguration configuration =
      new RubyRunConfiguration(launcher.getProject(), RubyRunConfigurationType.getInstance().getRubyScriptFactory());
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    // The runner accepts the Coverage executor id but not the plain run executor.
    assertTrue(runner.canRun("Coverage", configuration));
    assertFalse(runner.canRun(DefaultRunExecutor.EXECUTOR_ID, configuration));
    // A working directory under the config path's scratches folder makes the runner refuse the
    // configuration.
    configuration.setWorkingDirectory(PathManager.getConfigPath() + "/scratches");
    assertFalse(runner.canRun("Coverage", configuration));
    assertTrue(runner.createConfigurationData(null) instanceof CoverageRunnerData);
    launcher.getApplication().dispose();
  }

  @Test(timeout = 60000)
  public void aRunWithCoverageWritesTheLinesTheEngineAndAnnotatorShow() throws Exception {
    // Written before the launcher starts, so the file already exists when the project opens.
    RubyTestHelper.write(folder.getRoot(), "calc.rb", "x = ARGV[0].to_i\nif x > 3\n  puts 'big'\nelse\n  puts 'small'\nend\n");
    Launcher launcher = Launcher.start(folder.getRoot());
    Sdk sdk = RubyTestHelper.addRubySdk(launcher);
    try {
      RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
        .createConfigurationSettings(RubyTestHelper.module(launcher), "calc", "calc.rb", new String[]{"5"}, Collections.emptyMap());
      RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
      configuration.setWorkingDirectory(folder.getRoot().getPath());
      // Only the id and the action name are given; the id Coverage is the one the runner accepts.
      Executor coverage = new Executor() {
        public String getId() {
          return "Coverage";
        }

        public String getActionName() {
          return "Run with Coverage";
        }
      };
      ProgramRunner runner = coverageRunner(launcher);
      RunContentDescriptor descriptor = runner.execute(new ExecutionEnvironment(coverage, runner, settings, launcher.getProject()));
      descriptor.getProcessHandler().waitFor();
      // 5 > 3, so the script prints only "big".
      assertEquals("big\n", RubyTestHelper.consoleText(descriptor));

      RubyCoverageEngine engine = (RubyCoverageEngine)launcher.getApplication().getExtensions("com.intellij.coverageEngine").get(0);
      ProjectData data = engine.createCoverageSuite(RubyCoverageEnabledConfiguration.getFrom(configuration)).getCoverageData();
      File calc = new File(folder.getRoot(), "calc.rb");
      LineData[] lines = data.getClassData(calc.getPath()).getLines();
      assertEquals(1, lines[3].getHits());
      assertEquals(0, lines[5].getHits());
      BaseCoverageAnnotator.FileCoverageInfo info = RubyCoverageAnnotator.getInstance(launcher.getProject()).getFileCoverageInfo(calc, data);
      assertEquals(4, info.totalLineCount);
      assertEquals(3, info.coveredLineCount);
    }
    finally {
      RubyTestHelper.dispose(launcher, sdk);
    }
  }
}
