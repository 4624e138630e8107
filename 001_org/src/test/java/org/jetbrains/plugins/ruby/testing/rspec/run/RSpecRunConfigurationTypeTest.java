/*
 * Builds an RSpec run configuration for an empty calc_spec.rb with an example filter. Its custom
 * runner is first pointed at a missing file to see the check fail, and then at a script that
 * prints its arguments. The run must show the SM test runner console, and the runner must receive
 * the spec path, then -e with the filter, then the extra spec arguments. The SDK and IDE are
 * released in finally.
 */
package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.io.File;
import java.nio.file.Files;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class RSpecRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void runsTheSpecWithItsExampleFilterThroughTheRunner() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    // The SDK is created before try so that the dispose in finally can release it together with
    // the launcher.
    final Sdk sdk = RubyTestHelper.addRubySdk(launcher);
    try {
      final Module module = RubyTestHelper.module(launcher);
      final RunnerAndConfigurationSettings settings = RunManager.getInstance(launcher.getProject())
        .createRunConfiguration("calc", RSpecRunConfigurationType.getInstance().getConfigurationFactories()[0]);
      final RSpecRunConfiguration configuration = (RSpecRunConfiguration)settings.getConfiguration();
      configuration.setModule(module);
      final File spec = folder.newFile("calc_spec.rb");
      configuration.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.TEST_SCRIPT);
      configuration.setTestScriptPath(spec.getPath());
      configuration.setExampleNameFilter("Calc adds");
      // the user's runner script: it prints what it is given
      final File runner = folder.newFile("my_rspec.rb");
      Files.writeString(runner.toPath(), "puts ARGV.inspect\n");
      configuration.setShouldUseCustomSpecRunner(true);
      // missing.rb is never created, so the check must throw RuntimeConfigurationError naming it.
      // fail() throws an AssertionError, which this catch does not take, so a check that passes
      // still fails the test.
      configuration.setCustomSpecRunnerPath(folder.getRoot().getPath() + "/missing.rb");
      try {
        configuration.checkConfiguration();
        fail();
      }
      catch (RuntimeConfigurationError e) {
        assertTrue(e.getMessage(), e.getMessage().contains("missing.rb"));
      }
      configuration.setCustomSpecRunnerPath(runner.getPath());
      // These spec arguments come after the example filter in the runner's argument list.
      configuration.setSpecArgs("--color");
      configuration.checkConfiguration();

      final RunContentDescriptor descriptor = RubyTestHelper.run(launcher, settings);
      assertTrue(descriptor.getExecutionConsole() instanceof SMTestRunnerConnectionUtil.SMTRunnerConsoleView);
      // Trace: ARGV.inspect prints ["<spec path>", "-e", "Calc adds", "--color"] followed by a
      // newline, so the order of the arguments is part of the check.
      assertEquals("[\"" + spec.getPath() + "\", \"-e\", \"Calc adds\", \"--color\"]\n",
                   RubyTestHelper.consoleText(descriptor));
    }
    finally {
      RubyTestHelper.dispose(launcher, sdk);
    }
  }
}
