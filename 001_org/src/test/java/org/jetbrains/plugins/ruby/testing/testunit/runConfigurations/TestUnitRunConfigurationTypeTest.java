package org.jetbrains.plugins.ruby.testing.testunit.runConfigurations;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;

import java.io.File;
import java.nio.file.Files;

import org.jetbrains.plugins.ruby.rails.preload.PreLoadUtil;
import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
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
    final String home = RubySdkType.getInstance().suggestHomePath();
    final ProjectJdkImpl sdk = new ProjectJdkImpl(RubySdkType.getInstance().suggestSdkName(null, home), RubySdkType.getInstance(), home, null);
    sdk.setSdkAdditionalData(new RubySdkAdditionalData(home));
    ProjectJdkTable.getInstance().addJdk(sdk);
    try {
      final Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
      final RunnerAndConfigurationSettings settings = RunManager.getInstance(launcher.getProject())
        .createRunConfiguration("calc", TestUnitRunConfigurationType.getInstance().getConfigurationFactories()[0]);
      final RTestUnitRunConfiguration configuration = (RTestUnitRunConfiguration)settings.getConfiguration();
      configuration.setModule(module);
      final File test = folder.newFile("calc_test.rb");
      Files.writeString(test.toPath(), "require 'minitest/autorun'\n" +
                                       "class CalcTest < Minitest::Test\n" +
                                       "  def test_adds; puts 'ran adds'; assert_equal 2, 1 + 1; end\n" +
                                       "  def test_fails; puts 'ran fails'; flunk; end\n" +
                                       "end\n");
      configuration.setTestType(AbstractRubyTestsRunConfigurationParams.TestType.TEST_METHOD);
      configuration.setTestScriptPath(test.getPath());
      configuration.setTestMethodName("test_adds");
      // no Spork server runs here: the run must not wait for one
      PreLoadUtil.setPreloadServersIfRunning(module, SupportedTestFramework.TEST_UNIT, configuration);
      assertEquals(PreLoadUtil.PreLoadServer.None, configuration.getPreloadServer());
      configuration.checkConfiguration();

      ProgramRunner programRunner = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
        if (((ProgramRunner)extension).canRun(DefaultRunExecutor.EXECUTOR_ID, configuration)) programRunner = (ProgramRunner)extension;
      }
      final RunContentDescriptor descriptor = programRunner.execute(
        new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), programRunner, settings, launcher.getProject()));
      descriptor.getProcessHandler().waitFor();
      final String output = ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText();
      assertEquals(output, Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
      assertTrue(descriptor.getExecutionConsole() instanceof SMTestRunnerConnectionUtil.SMTRunnerConsoleView);
      assertTrue(output, output.contains("ran adds"));
      assertFalse(output, output.contains("ran fails"));
    }
    finally {
      ProjectJdkTable.getInstance().removeJdk(sdk);
      launcher.getApplication().dispose();
    }
  }
}
