package org.jetbrains.plugins.ruby.console.config;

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
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.*;

public class IrbRunConfigurationTypeTest {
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
  public void runsIrbOfTheModuleInterpreterOnWhatIsTyped() throws Exception {
    launcher = Launcher.start(folder.getRoot());
    RubySdkType type = RubySdkType.getInstance();
    String home = type.suggestHomePath();
    sdk = new ProjectJdkImpl(type.suggestSdkName(null, home), type, home, type.getVersionString(home));
    ProjectJdkTable.getInstance().addJdk(sdk);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);

    RunnerAndConfigurationSettings settings = RunManager.getInstance(launcher.getProject())
      .createRunConfiguration("irb", IrbRunConfigurationType.getInstance().getConfigurationFactories()[0]);
    IrbRunConfiguration configuration = (IrbRunConfiguration)settings.getConfiguration();
    assertTrue(configuration.getScriptPath(), configuration.getScriptPath().contains("irb"));
    configuration.setScriptArgs("--noprompt");
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    configuration.checkConfiguration();
    assertNotNull(configuration.getConfigurationEditor());

    ProgramRunner runner = null;
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
      if (((ProgramRunner)extension).canRun(DefaultRunExecutor.EXECUTOR_ID, configuration)) runner = (ProgramRunner)extension;
    }
    RunContentDescriptor descriptor = runner.execute(
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, launcher.getProject()));
    try (OutputStream input = descriptor.getProcessHandler().getProcessInput()) {
      input.write("puts 6 * 7\nexit\n".getBytes(StandardCharsets.UTF_8));
    }
    descriptor.getProcessHandler().waitFor();
    assertEquals(Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    assertTrue(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().contains("42\n"));
  }
}
