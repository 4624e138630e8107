package org.jetbrains.plugins.ruby.testing.rspec.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.RunManager;
import com.intellij.execution.configurations.RuntimeConfigurationError;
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
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;

import java.io.File;
import java.nio.file.Files;

import org.jetbrains.plugins.ruby.ruby.run.configuration.AbstractRubyTestsRunConfigurationParams;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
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
    final String home = RubySdkType.getInstance().suggestHomePath();
    final Sdk sdk = new ProjectJdkImpl(RubySdkType.getInstance().suggestSdkName(null, home), RubySdkType.getInstance(), home, null);
    ProjectJdkTable.getInstance().addJdk(sdk);
    try {
      final Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
      ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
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
      configuration.setCustomSpecRunnerPath(folder.getRoot().getPath() + "/missing.rb");
      try {
        configuration.checkConfiguration();
        fail();
      }
      catch (RuntimeConfigurationError e) {
        assertTrue(e.getMessage(), e.getMessage().contains("missing.rb"));
      }
      configuration.setCustomSpecRunnerPath(runner.getPath());
      configuration.setSpecArgs("--color");
      configuration.checkConfiguration();

      ProgramRunner programRunner = null;
      for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
        if (((ProgramRunner)extension).canRun(DefaultRunExecutor.EXECUTOR_ID, configuration)) programRunner = (ProgramRunner)extension;
      }
      final RunContentDescriptor descriptor = programRunner.execute(
        new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), programRunner, settings, launcher.getProject()));
      descriptor.getProcessHandler().waitFor();
      assertEquals(Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
      assertTrue(descriptor.getExecutionConsole() instanceof SMTestRunnerConnectionUtil.SMTRunnerConsoleView);
      assertEquals("[\"" + spec.getPath() + "\", \"-e\", \"Calc adds\", \"--color\"]\n",
                   ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText());
    }
    finally {
      ProjectJdkTable.getInstance().removeJdk(sdk);
      launcher.getApplication().dispose();
    }
  }
}
