/*
 * Tests the step that runs a Rake task before a Ruby script configuration. The first test saves
 * its task through a JDOM element and reads it back into a new task, installs that copy as the
 * script's only before-run task and runs the script. The script prints the file the task wrote, so
 * the console shows whether the task ran first and whether it saw the unsaved Rakefile edit. The
 * second test checks that the step reports failure when the Rake configuration it uses cannot
 * start. Each test fills the launcher and SDK fields, and tearDown releases them.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun;

import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Ref;
import org.jdom.Element;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.RubyRunConfigurationType;
import org.jetbrains.plugins.ruby.ruby.run.configuration.rubyScript.RubyRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfiguration;
import org.jetbrains.plugins.ruby.tasks.rake.runConfigurations.RakeRunConfigurationType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.*;

public class RakeBeforeRunTaskProviderTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Sdk sdk;

  @After
  public void tearDown() {
    // Runs after every test, and also when a test fails part way through.
    RubyTestHelper.dispose(launcher, sdk);
  }

  /**
   * Real rake and ruby processes run here, which is why the test needs a generous timeout.
   */
  @Test(timeout = 60000)
  public void theRakeTaskRunsBeforeTheConfiguration() throws Exception {
    File home = folder.getRoot();
    RubyTestHelper.write(home, "Rakefile", "task(:gen) { File.write('made.txt', 'made') }\n");
    RubyTestHelper.write(home, "main.rb", "puts File.read('made.txt')\n");
    launcher = Launcher.start(home);
    sdk = RubyTestHelper.addRubySdk(launcher);
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    Module module = RubyTestHelper.module(launcher);
    // the Rakefile as edited, not yet saved: the task saves the documents before rake runs
    Document rakefile = FileDocumentManager.getInstance().getDocument(launcher.getProject().getBaseDir().findChild("Rakefile"));
    // Inserts before made' so the task writes "made by rake, made"; the later console check only
    // passes if this unsaved edit reaches rake.
    rakefile.insertString(rakefile.getText().indexOf("made'"), "made by rake, ");

    // The first registered provider of this class; get() throws if none is registered.
    RakeBeforeRunTaskProvider provider = (RakeBeforeRunTaskProvider)launcher.getApplication()
      .getExtensions("com.intellij.stepsBeforeRunProvider").stream().filter(p -> p instanceof RakeBeforeRunTaskProvider).findFirst().get();
    RunnerAndConfigurationSettings settings = RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, "main", new File(home, "main.rb").getPath(), new String[0], Collections.<String, String>emptyMap());
    RubyRunConfiguration configuration = (RubyRunConfiguration)settings.getConfiguration();
    configuration.setModule(module);
    configuration.setWorkingDirectory(home.getPath());
    RakeBeforeRunTask task = provider.createTask(configuration);
    task.setFullCmd("gen");
    Element state = new Element("task");
    // The write and read round trip means the rest of the test sees only what the task persists,
    // here the command gen.
    task.writeExternal(state);
    RakeBeforeRunTask read = provider.createTask(configuration);
    read.readExternal(state);
    assertTrue(provider.canExecuteTask(configuration, read));
    // The read copy becomes the configuration's only step before the run.
    RunManagerEx.getInstanceEx(launcher.getProject()).setBeforeRunTasks(configuration, Collections.<BeforeRunTask>singletonList(read));

    // The callback hands over the started descriptor, and the Ref keeps it for the lines that
    // follow.
    Ref<RunContentDescriptor> started = new Ref<RunContentDescriptor>();
    ProgramRunnerUtil.executeConfiguration(launcher.getProject(), settings, DefaultRunExecutor.getRunExecutorInstance(), started::set);
    started.get().getProcessHandler().waitFor();
    assertTrue(RubyTestHelper.consoleText(started.get()).contains("made by rake, made"));
    // The step leaves behind a temporary Rake configuration for task gen in the module, found by
    // module and task name.
    assertTrue(RakeUtil.findExistingRakeRunConfFor(module, "gen").isTemporary());
  }

  @Test(timeout = 60000)
  public void aRakeTaskThatCannotStartFailsTheStep() throws Exception {
    File home = folder.getRoot();
    launcher = Launcher.start(home);
    sdk = RubyTestHelper.addRubySdk(launcher);
    RubySdkType.getInstance().getSdkAdditionalData(sdk);
    Module module = RubyTestHelper.module(launcher);
    RakeBeforeRunTaskProvider provider = (RakeBeforeRunTaskProvider)launcher.getApplication()
      .getExtensions("com.intellij.stepsBeforeRunProvider").stream().filter(p -> p instanceof RakeBeforeRunTaskProvider).findFirst().get();
    RubyRunConfiguration configuration = (RubyRunConfiguration)RubyRunConfigurationType.getInstance().getRubyScriptFactory()
      .createConfigurationSettings(module, "main", new File(home, "main.rb").getPath(), new String[0], Collections.<String, String>emptyMap())
      .getConfiguration();
    configuration.setModule(module);
    // A Rake configuration for gen is registered ahead of time, and the test expects the step for
    // task gen to use it.
    RunnerAndConfigurationSettings rake = RakeRunConfigurationType.getInstance().getRakeFactory()
      .createConfigurationSettings(module, "gen", new String[0], Collections.emptyMap());
    // the process can't start in a working directory that is not there
    ((RakeRunConfiguration)rake.getConfiguration()).setWorkingDirectory(new File(home, "missing").getPath());
    RunManagerEx.getInstanceEx(launcher.getProject()).addConfiguration(rake, false);
    RakeBeforeRunTask task = provider.createTask(configuration);
    task.setFullCmd("gen");
    // The other arguments are null. A false result means the step failed, so the run would not go
    // on.
    assertFalse(provider.executeTask(null, configuration, null, task));
  }
}
