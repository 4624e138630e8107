package org.jetbrains.plugins.ruby.tasks.rake.runConfigurations;

import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ProgramRunner;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class RakeRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  @After
  public void tearDown() {
    ProjectJdkTable.getInstance().removeJdk(sdk);
    launcher.getApplication().dispose();
  }

  @Test(timeout = 60000)
  public void runsTheTaskWithItsArgumentsThroughRake() throws Exception {
    File home = folder.getRoot();
    Files.writeString(new File(home, "Rakefile").toPath(),
                      "task :greet, [:who] do |t, args|\n  puts \"hello #{args[:who]} #{ENV['LOUD']}\"\nend\n");
    launcher = Launcher.start(home);
    String rubyHome = RubySdkType.getInstance().suggestHomePath();
    sdk = new ProjectJdkImpl("ruby-rake", RubySdkType.getInstance(), rubyHome, null);
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    ProjectJdkTable.getInstance().addJdk(sdk);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);

    RunnerAndConfigurationSettings settings = RakeRunConfigurationType.getInstance().createConfiguration(module, "greet[old]");
    RakeRunConfiguration configuration = (RakeRunConfiguration)settings.getConfiguration();
    configuration.setWorkingDirectory(home.getPath());
    configuration.setTaskArgs("LOUD=yes world");
    // the settings go through the editor's form and the saved state and back
    SettingsEditor<RakeRunConfiguration> editor = configuration.getConfigurationEditor();
    editor.resetFrom(configuration);
    editor.applyTo(configuration);
    Element state = new Element("configuration");
    configuration.writeExternal(state);
    configuration.readExternal(state);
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
    assertTrue(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText(),
               ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().contains("hello world yes"));
  }
}
