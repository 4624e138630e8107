/*
 * Runs a Capistrano task end to end through a run configuration. A minimal Capfile and stage
 * layout go into the folder before the project opens, and the module gets the machine's Ruby as
 * SDK. The configuration is filled in, validated, and written to XML and read back into a fresh
 * one. It is then run with whichever program runner accepts it. The test ends by checking the exit
 * code and the console text.
 */
package org.jetbrains.plugins.ruby.tasks.capistrano;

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
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration.CapistranoRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.capistrano.run.configuration.CapistranoRunConfigurationType;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;

public class CapistranoRunConfigurationTypeTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test(timeout = 60000)
  public void runsTheTaskOnTheStageWithCap() throws Exception {
    // The `hello` task prints the stage from `fetch(:stage)` and the `WHO` environment variable.
    // These are checked at the end against `setStage` and `setTaskArgs`.
    Files.writeString(folder.newFile("Capfile").toPath(),
      "require 'capistrano/setup'\nrequire 'capistrano/deploy'\nrequire 'capistrano/scm/git'\ninstall_plugin Capistrano::SCM::Git\n" +
      "task :hello do\n  puts \"hello #{fetch(:stage)} #{ENV['WHO']}\"\nend\n");
    // `config/deploy.rb` and `config/deploy/dev.rb` are created empty; `dev.rb` is what makes
    // `dev` a stage that can be chosen.
    File deploy = new File(folder.newFolder("config"), "deploy");
    deploy.mkdir();
    new File(folder.getRoot(), "config/deploy.rb").createNewFile();
    new File(deploy, "dev.rb").createNewFile();
    Launcher launcher = Launcher.start(folder.getRoot());
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    RubySdkType type = RubySdkType.getInstance();
    ProjectJdkImpl sdk = new ProjectJdkImpl("ruby", type, type.suggestHomePath(), null);
    // The additional data is built from the SDK's own home path, so the module SDK carries Ruby
    // data along with its home.
    sdk.setSdkAdditionalData(new RubySdkAdditionalData(sdk.getHomePath()));
    ModuleRootModificationUtil.setModuleSdk(module, sdk);

    RunnerAndConfigurationSettings settings = RunManager.getInstance(launcher.getProject())
      .createRunConfiguration("cap", CapistranoRunConfigurationType.getInstance().getConfigurationFactories()[0]);
    CapistranoRunConfiguration configuration = (CapistranoRunConfiguration)settings.getConfiguration();
    configuration.setTaskName("hello");
    configuration.setTaskArgs("WHO=me");
    configuration.setStage("dev");
    configuration.setWorkingDirectory(folder.getRoot().getPath());
    // `checkConfiguration()` throws on an invalid configuration, so reaching the next line means
    // the filled-in settings passed validation.
    configuration.checkConfiguration();
    assertNotNull(configuration.getConfigurationEditor());
    Element element = new Element("configuration");
    configuration.writeExternal(element);
    // A fresh template configuration from the same factory reads the XML back. The checks below
    // show that stage and task arguments survive the round trip.
    CapistranoRunConfiguration read = (CapistranoRunConfiguration)configuration.getFactory().createTemplateConfiguration(launcher.getProject());
    read.readExternal(element);
    assertEquals("dev", read.getStage());
    assertEquals("WHO=me", read.getTaskArgs());

    ProgramRunner runner = null;
    // The loop keeps the last runner whose `canRun` accepts the default executor for this
    // configuration.
    for (Object extension : launcher.getApplication().getExtensions("com.intellij.programRunner")) {
      if (((ProgramRunner)extension).canRun(DefaultRunExecutor.EXECUTOR_ID, configuration)) runner = (ProgramRunner)extension;
    }
    RunContentDescriptor descriptor = runner.execute(
      new ExecutionEnvironment(DefaultRunExecutor.getRunExecutorInstance(), runner, settings, launcher.getProject()));
    descriptor.getProcessHandler().waitFor();
    String text = ((ConsoleViewImpl)descriptor.getExecutionConsole()).getText();
    // The console text is the failure message, so a nonzero exit shows what `cap` printed.
    assertEquals(text, Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    // "hello dev me" shows that the stage reached `fetch(:stage)` and that `WHO=me` from the task
    // arguments reached the environment.
    assertTrue(text, text.contains("hello dev me\n"));
    launcher.getApplication().dispose();
  }
}
