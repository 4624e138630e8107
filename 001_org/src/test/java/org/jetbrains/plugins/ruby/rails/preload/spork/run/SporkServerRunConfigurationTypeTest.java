package org.jetbrains.plugins.ruby.rails.preload.spork.run;

import com.intellij.execution.RunManager;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.testing.SupportedTestFramework;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class SporkServerRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  @After
  public void tearDown() {
    ProjectJdkTable.getInstance().removeJdk(sdk);
    launcher.getApplication().dispose();
  }

  @Test(timeout = 30000)
  public void runsTheSporkScriptWithTheFrameworkArgument() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    String home = RubySdkType.getInstance().suggestHomePath();
    sdk = new ProjectJdkImpl(RubySdkType.getInstance().suggestSdkName(null, home), RubySdkType.getInstance(), home, null);
    ProjectJdkTable.getInstance().addJdk(sdk);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
    File script = folder.newFile("spork");
    Files.writeString(script.toPath(), "puts ARGV.inspect\n");

    SporkServerRunConfigurationType type = SporkServerRunConfigurationType.getInstance();
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(launcher.getProject()).createRunConfiguration("spork", type.getConfigurationFactories()[0]);
    SporkServerRunConfiguration configuration = (SporkServerRunConfiguration)settings.getConfiguration();
    configuration.setScriptPath(script.getPath());
    configuration.setScriptArgs("-p 8989");
    configuration.setTestFramework(SupportedTestFramework.CUCUMBER);
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    configuration.checkConfiguration();

    ProgramRunner runner = null;
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
      if (((ProgramRunner)extension).canRun(DefaultRunExecutor.EXECUTOR_ID, configuration)) runner = (ProgramRunner)extension;
    }
    assertNotNull(runner);
    RunContentDescriptor descriptor = runner.execute(
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, launcher.getProject()));
    descriptor.getProcessHandler().waitFor();
    assertEquals(Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    assertEquals("[\"cucumber\", \"-p\", \"8989\"]\n", ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText());
  }
}
