/*
 * Drives the gem command run configuration end to end. It opens a project, gives its first module
 * the machine's Ruby as SDK, and creates settings named after the command. It then checks the
 * defaults and the rejection of a blank command. Finally it runs gem --version through the Ruby
 * runner and checks the exit code and the output.
 */
package org.jetbrains.plugins.ruby.command.run;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.RuntimeConfigurationError;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunner;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import static org.junit.Assert.*;

public class CommandRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void runsGemCommandInModuleFolder() throws Exception {
    Launcher launcher = Launcher.start(folder.getRoot());
    String home = RubySdkType.getInstance().suggestHomePath();
    // Wraps the Ruby whose home the SDK type suggests for this machine, with a null version
    // string.
    Sdk sdk = new ProjectJdkImpl("ruby", RubySdkType.getInstance(), home, null);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
    RunnerAndConfigurationSettings settings = CommandRunConfigurationType.getInstance().getFactory().createConfigurationSettings(module, "gem");
    CommandRunConfiguration configuration = (CommandRunConfiguration)settings.getConfiguration();
    // A new configuration defaults its working directory to the project's base folder and uses the
    // given name as both the settings name and the command.
    assertEquals(launcher.getProject().getBasePath(), configuration.getWorkingDirectory());
    assertEquals("gem", settings.getName());
    assertEquals("gem", configuration.getCommand());
    // A one-space command must fail the check with that message; fail() makes sure
    // checkConfiguration actually throws.
    configuration.setCommand(" ");
    try {
      configuration.checkConfiguration();
      fail();
    }
    catch (RuntimeConfigurationError e) {
      assertEquals("Gem command is not specified", e.getMessage());
    }
    configuration.setCommand("gem");
    configuration.setCommandArgs("--version");
    // The runner is created directly instead of being looked up among the registered runners.
    RubyRunner runner = new RubyRunner();
    RunContentDescriptor descriptor =
      runner.execute(new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, launcher.getProject()));
    descriptor.getProcessHandler().waitFor();
    assertEquals(Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    // The console must hold only a version such as 3.2.1, with trailing whitespace allowed.
    assertTrue(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().matches("\\d+\\.\\d+\\.\\d+\\s*"));
    launcher.getApplication().dispose();
  }
}
