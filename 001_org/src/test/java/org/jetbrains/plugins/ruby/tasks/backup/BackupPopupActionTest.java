/*
 * Checks the backup task popup action against a fake `backup` gem written into a temporary gem
 * directory. A shell wrapper runs the machine's Ruby with `GEM_PATH` pointing at that directory,
 * and using the wrapper as module SDK home is what makes the gem visible. The action's enablement,
 * the task names of `BackupTaskPopupModel`, and the command run from the popup are all checked
 * against that gem. `launcher` is a field so that `tearDown` can dispose the application after
 * each test.
 */
package org.jetbrains.plugins.ruby.tasks.backup;

import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.execution.ui.RunContentManager;
import com.intellij.ide.util.gotoByName.ChooseByNamePopup;
import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.SwingUtilities;
import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;

public class BackupPopupActionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  /**
   * The action is enabled only with the backup gem in the module's SDK; its tasks are the commands the gem's
   * Thor class declares, and the one chosen runs with the gem's executable.
   */
  @Test(timeout = 60000)
  public void listsCommandsOfBackupGemOfModuleSdk() throws Exception {
    // The project goes in its own subfolder so that the gem directory and the wrapper, created
    // beside it, stay outside the project.
    launcher = Launcher.start(folder.newFolder("project"));
    File gems = folder.newFolder("gems");
    RubyTestHelper.write(gems, "specifications/backup-4.4.1.gemspec",
                         "Gem::Specification.new { |s| s.name = 'backup'; s.version = '4.4.1' }\n");
    // `cli.rb` declares a Thor class with two commands. One is a plain method, and the other is a
    // `define_method` with a name containing a colon.
    RubyTestHelper.write(gems, "gems/backup-4.4.1/lib/backup/cli.rb",
                         "module Backup\n  class CLI < Thor\n    desc 'perform', 'Performs the backup'\n    def perform; end\n\n" +
                         "    desc \"generate:model\", 'Generates a model'\n    define_method('generate:model') {}\n  end\nend\n");
    // A `desc` outside any Thor class, in another file of the gem, must not become a task.
    RubyTestHelper.write(gems, "gems/backup-4.4.1/lib/backup/model.rb", "desc 'not_a_command'\n");
    // the Ruby of this machine, seeing the gems of the folder
    File ruby = new File(folder.getRoot(), "ruby");
    // The wrapper sets `GEM_PATH` to the fake gem directory, then execs the real Ruby with all
    // arguments passed through.
    RubyTestHelper.write(folder.getRoot(), "ruby", "#!/bin/sh\nGEM_PATH='" + gems + "' exec '" +
                                                   RubySdkType.getInstance().suggestHomePath() + "' \"$@\"\n");
    assertTrue(ruby.setExecutable(true));

    Module module = RubyTestHelper.module(launcher);
    AnAction action = ActionManager.getInstance().getAction("BackupPopupAction");
    // The context answers the project key with the project, the module key with the module, and
    // anything else with null.
    DataContext context = id -> CommonDataKeys.PROJECT.getName().equals(id) ? launcher.getProject()
                                : LangDataKeys.MODULE.getName().equals(id) ? module : null;

    // With the plain machine Ruby as SDK, the fake gem is not on the gem path, so the action stays
    // disabled.
    setSdk(module, RubySdkType.getInstance().suggestHomePath());
    assertFalse(isEnabled(action, context));

    setSdk(module, ruby.getPath());
    assertTrue(isEnabled(action, context));
    // The names follow declaration order in `cli.rb`, and `not_a_command` from `model.rb` is
    // absent.
    assertEquals(Arrays.asList("perform", "generate:model"), Arrays.asList(new BackupTaskPopupModel(module).getNames(false)));

    // the command chosen in the popup runs with the gem's executable
    RubyTestHelper.write(gems, "gems/backup-4.4.1/bin/backup", "puts \"backup #{ARGV.join(' ')}\"\n");
    action.actionPerformed(new AnActionEvent(context, action.getTemplatePresentation().copy(), ""));
    // Choosing `generate:model` in the active popup starts a run, whose descriptor is the first
    // one in the run content manager.
    ChooseByNamePopup.getActivePopup(launcher.getProject()).choose("generate:model");
    RunContentDescriptor descriptor = RunContentManager.getInstance(launcher.getProject()).getAllDescriptors().get(0);
    descriptor.getProcessHandler().waitFor();
    // Output of "backup generate:model" shows that the chosen command was passed as the only
    // argument to the gem's executable.
    assertEquals("backup generate:model\n", RubyTestHelper.consoleText(descriptor));
  }

  private static void setSdk(Module module, String home) {
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(new ProjectJdkImpl(home, RubySdkType.getInstance(), home, null));
  }

  private static boolean isEnabled(AnAction action, DataContext context) throws Exception {
    AnActionEvent event = new AnActionEvent(context, action.getTemplatePresentation().copy(), "");
    // `update` runs on the Swing event thread, and `invokeAndWait` blocks until it is done, so the
    // presentation read next holds its result.
    SwingUtilities.invokeAndWait(() -> action.update(event));
    return event.getPresentation().isEnabled();
  }
}
