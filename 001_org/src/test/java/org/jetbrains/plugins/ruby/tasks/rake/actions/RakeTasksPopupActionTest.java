/*
 * Writes a Rakefile with two plain tasks and one task in a db namespace, starts the IDE over the
 * folder and gives its first module a Ruby SDK. The Rake tasks are then loaded into that module's
 * task cache, and the test waits until the loading ends. It finds the registered
 * RakeTasksPopupAction and checks the names, the lookup and the pattern matching of the popup
 * model that the action builds from the cache.
 */
package org.jetbrains.plugins.ruby.tasks.rake.actions;

import com.intellij.idea.Launcher;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.tasks.rake.RakeAction;
import org.jetbrains.plugins.ruby.tasks.rake.RakeTaskModuleCache;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JPanel;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class RakeTasksPopupActionTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  @Test(timeout = 60000)
  public void thePopupListsTheRakefilesTasks() throws Exception {
    Files.writeString(new File(folder.getRoot(), "Rakefile").toPath(),
                      "desc 'Say hello'\ntask :hello\ntask :quiet\nnamespace :db do\n  desc 'Migrate'\n  task :migrate\nend\n");
    launcher = Launcher.start(folder.getRoot());
    // The SDK is built from the home path RubySdkType suggests, and it is set on the module
    // through the impl class so that task loading has a Ruby to run.
    Sdk sdk = new ProjectJdkImpl("ruby", RubySdkType.getInstance(), RubySdkType.getInstance().suggestHomePath(), null);
    Module module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
    RakeTaskModuleCache cache = RakeTaskModuleCache.getInstance(module);
    // The first argument is passed as true. The loading may go on in the background, so the loop
    // below polls the cache every 50 ms, bounded only by the test's 60-second timeout.
    RakeUtil.loadRakeTasksTree(true, module, sdk, cache);
    while (cache.isLoadingTasks()) Thread.sleep(50);

    RakeTasksPopupAction action = (RakeTasksPopupAction)launcher.getApplication().getExtensions("actions").stream()
      .filter(a -> a instanceof RakeTasksPopupAction).findFirst().get();
    // The model is built over a fresh JPanel for the project and the module that own the loaded
    // cache.
    AbstractActionsPopupModel model = action.createModel(launcher.getProject(), module, new JPanel());
    // each namespace's list ends with the reload action too
    assertEquals(Arrays.asList("db:migrate", "Reload Rake Tasks", "hello", "Reload Rake Tasks"), Arrays.asList(model.getNames(false)));
    // The assertEquals above proves that quiet, the only task without a desc, is missing from the
    // false list; it shows up only when getNames is passed true.
    assertTrue(Arrays.asList(model.getNames(true)).contains("quiet"));
    // The pattern "mig" finds the namespaced task, and its full command keeps the namespace
    // prefix.
    assertEquals("db:migrate", ((RakeAction)model.getElementsByName("db:migrate", false, "mig")[0]).getTaskFullCmd());
    assertTrue(model.matches("db:migrate", "mig"));
    assertFalse(model.matches("hello", "mig"));
  }
}
