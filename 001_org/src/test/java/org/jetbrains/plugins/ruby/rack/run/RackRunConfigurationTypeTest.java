package org.jetbrains.plugins.ruby.rack.run;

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
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.projectRoots.ProjectJdkTable;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import com.intellij.openapi.vfs.VfsUtilCore;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.*;

public class RackRunConfigurationTypeTest {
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
  public void runsTheRackGemsRackupWithServerHostPortAndConfig() throws Exception {
    folder.newFile("config.ru");
    File gems = folder.newFolder("gems");
    File bin = new File(gems, "rack-2.2.3/bin");
    assertTrue(bin.mkdirs());
    Files.writeString(new File(bin, "rackup").toPath(), "puts ARGV.inspect\n");
    launcher = Launcher.start(folder.getRoot());
    String home = RubySdkType.getInstance().suggestHomePath();
    sdk = new ProjectJdkImpl(RubySdkType.getInstance().suggestSdkName(null, home), RubySdkType.getInstance(), home, null);
    RubySdkType.getInstance().getSdkAdditionalData(sdk).setGemsRootUrls(Collections.singletonList(VfsUtilCore.pathToUrl(gems.getPath())));
    ProjectJdkTable.getInstance().addJdk(sdk);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);

    RackRunConfigurationType type = RackRunConfigurationType.getInstance();
    RunnerAndConfigurationSettings settings =
      RunManager.getInstance(launcher.getProject()).createRunConfiguration("rack", type.getConfigurationFactories()[0]);
    RackRunConfiguration configuration = (RackRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    configuration.setConfig("config.ru");
    configuration.setServer("WEBrick");
    // the settings go through the editor's form and back
    SettingsEditor<RackRunConfiguration> editor = configuration.getConfigurationEditor();
    editor.resetFrom(configuration);
    editor.applyTo(configuration);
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
    assertEquals("[\"-s\", \"webrick\", \"-o\", \"127.0.0.1\", \"-p\", \"9292\", \"config.ru\"]\n",
                 ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText());
  }
}
