/*
 * Runs one test method of a minitest script through a Test::Unit run configuration and a real Ruby
 * SDK. It creates the configuration, points it at a temporary script with a passing and a flunking
 * test, and narrows the run to `test_adds`. It then checks that no preload server is chosen,
 * validates the settings, runs them and reads the console output. The printed markers show which
 * methods actually ran.
 */
package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;

import java.io.File;
import java.nio.file.Files;

import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class TestUnitRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void runsOneTestMethodOfTheScriptInRuby() throws Exception {
    final Launcher launcher = Launcher.start(folder.getRoot());
    // Registers a Ruby SDK with the IDE; the finally block removes it together with the launcher.
    final ProjectJdkImpl sdk = RubyTestHelper.addRubySdk(launcher);
    // The SDK needs Ruby-specific data, built from its home path, before the configuration can use
    // it.
    sdk.setSdkAdditionalData(new RubySdkAdditionalData(sdk.getHomePath()));
    try {
      final Module module = RubyTestHelper.module(launcher);
      final RunnerAndConfigurationSettings settings = RunManager.getInstance(launcher.getProject())
        .createRunConfiguration("calc", TestUnitRunConfigurationType.getInstance().getConfigurationFactories()[0]);
      final RTestUnitRunConfiguration configuration = (RTestUnitRunConfiguration)settings.getConfiguration();
      configuration.setModule(module);
      final File test = folder.newFile("calc_test.rb");
      // Each method prints a marker, and `test_fails` would fail the run with `flunk` if it were
      // executed.
      Files.writeString(test.toPath(), "require 'minitest/autorun'\n" +
                                       "class CalcTest < Minitest::Test\n" +
                                       "  def test_adds; puts 'ran adds'; assert_equal 2, 1 + 1; end\n" +
                                       "  def test_fails; puts 'ran fails'; flunk; end\n" +
                                       "end\n");
      // TEST_METHOD together with the method name below limits the run to a single method.
      configuration.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD);
      configuration.setTestScriptPath(test.getPath());
      configuration.setTestMethodName("test_adds");
      // no Spork server runs here: the run must not wait for one
      PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.TEST_UNIT, configuration);
      assertEquals(PreLoadUtil.PreLoadServer.None, configuration.getPreloadServer());
      // Throws if the settings are invalid, which fails the test before anything is launched.
      configuration.checkConfiguration();

      final RunContentDescriptor descriptor = RubyTestHelper.run(launcher, settings);
      final String output = RubyTestHelper.consoleText(descriptor);
      // The console is the SM test-runner view, which shows the test tree.
      assertTrue(descriptor.getExecutionConsole() instanceof SMTestRunnerConnectionUtil.SMTRunnerConsoleView);
      assertTrue(output, output.contains("ran adds"));
      // Without this marker, only the named method ran.
      assertFalse(output, output.contains("ran fails"));
    }
    finally {
      RubyTestHelper.dispose(launcher, sdk);
    }
  }
}
