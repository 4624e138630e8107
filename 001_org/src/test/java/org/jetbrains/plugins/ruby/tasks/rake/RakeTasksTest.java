/*
 * Checks loading, caching and running of Rake tasks for a module whose Rakefile is written by
 * `setUp`. Each test opens the folder as a project and sets the machine's Ruby on its only module.
 * Tasks load into `RakeTaskModuleCache` in the background, and every test polls `isLoadingTasks()`
 * before reading the cache; the test timeouts bound those loops. The tests cover the loaded tree
 * and the actions, menu group and keymap group built from it. They also cover a tree saved to
 * disk, loading while rake fills its error stream, the reload action and before-run panel, and
 * running `db:migrate` with values from its panel.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.execution.impl.ConsoleViewImpl;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.idea.Launcher;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.keymap.KeymapExtension;
import com.intellij.openapi.keymap.impl.ui.Group;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.impl.ModuleRootManagerImpl;
import com.intellij.ui.TextFieldWithAutoCompletion;
import org.jetbrains.plugins.ruby.RubyTestHelper;
import org.jetbrains.plugins.ruby.ruby.run.configuration.beforeRun.RakeBeforeRunSettingsPanel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkType;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import javax.swing.JComboBox;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

public class RakeTasksTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();
  private Launcher launcher;
  private Module module;
  private Sdk sdk;

  @Before
  public void setUp() throws Exception {
    // The Rakefile has `hello` with a description, `quiet` without one, and `schema:load` inside
    // namespace `db`, whose full name becomes `db:schema:load`.
    Files.writeString(new File(folder.getRoot(), "Rakefile").toPath(),
                      "desc 'Say hello'\ntask(:hello) { puts 'hi from rake' }\ntask :quiet\n" +
                      "namespace :db do\n  desc 'Load schema'\n  task 'schema:load'\nend\n");
    launcher = Launcher.start(folder.getRoot());
    // The SDK is kept in a field because the tests pass it to `RakeUtil.loadRakeTasksTree`
    // themselves.
    sdk = new ProjectJdkImpl("ruby", RubySdkType.getInstance(), RubySdkType.getInstance().suggestHomePath(), null);
    module = ModuleManager.getInstance(launcher.getProject()).getModules()[0];
    ((ModuleRootManagerImpl)ModuleRootManager.getInstance(module)).setSdk(sdk);
  }

  @After
  public void tearDown() {
    launcher.getApplication().dispose();
  }

  @Test(timeout = 60000)
  public void loadsTasksIntoMenuGroupAndKeymap() throws Exception {
    RakeTaskModuleCache cache = RakeTaskModuleCache.getInstance(module);
    // `true` forces rake to be run even if a tree is already known. The loop after it waits for
    // the background load to finish.
    RakeUtil.loadRakeTasksTree(true, module, sdk, cache);
    while (cache.isLoadingTasks()) Thread.sleep(50);
    RakeTask schemaLoad = cache.getTaskBy("db:schema:load");
    assertEquals("Load schema", schemaLoad.getDescription());
    // `quiet` has no `desc` line, so its task reports no description.
    assertFalse(cache.getTaskBy("quiet").isDescriptionProvided());
    // Each task gets an action registered under "rake:" plus its name, and the cache hands back
    // the same instance.
    assertSame(cache.getActionForTask("hello"), ActionManager.getInstance().getAction("rake:hello"));

    RakeActionGroup group = (RakeActionGroup)launcher.getApplication().getExtensions("actions").stream()
      .filter(a -> a instanceof RakeActionGroup).findFirst().get();
    DataContext context = id -> LangDataKeys.MODULE.getName().equals(id) ? module : null;
    List<String> names = new ArrayList<String>();
    for (AnAction child : group.getChildren(context, false)) {
      names.add(child instanceof Separator ? "-" : child.getTemplatePresentation().getText());
    }
    // The menu holds the `db` namespace, `hello`, a separator and the reload entry. `quiet`, which
    // has no description, is not listed here.
    assertEquals(Arrays.asList("db", "hello", "-", "Reload Rake Tasks"), names);
    RakeActionGroup db = (RakeActionGroup)group.getChildren(context, false)[0];
    assertEquals("schema", db.getChildren(context, false)[0].getTemplatePresentation().getText());

    KeymapExtension keymap = (KeymapExtension)launcher.getApplication().getExtensions("com.intellij.keymapExtension").get(0);
    Group keymapGroup = (Group)keymap.createGroup(null, launcher.getProject());
    // Children 1 and 2 of the keymap group are the two top-level tasks, including `quiet`, which
    // is missing from the menu.
    assertEquals(Arrays.asList("rake:hello", "rake:quiet"), keymapGroup.getChildren().subList(1, 3));

    // Running the action returns a descriptor whose process is waited on, then checked for exit
    // code 0 and the task's output.
    RunContentDescriptor descriptor = ((RakeAction)cache.getActionForTask("hello")).run(module);
    descriptor.getProcessHandler().waitFor();
    assertEquals(Integer.valueOf(0), descriptor.getProcessHandler().getExitCode());
    assertTrue(((ConsoleViewImpl)descriptor.getExecutionConsole()).getText().contains("hi from rake"));
  }

  @Test(timeout = 60000)
  public void savedTreeIsTakenUnlessReloadIsForced() throws Exception {
    RakeTask tree = RakeUtil.parseRakeTasks("rake a:b  # first\nrake c  # \n(in /tmp)\n");
    // The tree is saved under the module folder's path, and a new cache built afterwards starts
    // from it without running rake.
    new RakeTasksExternalizer().saveRakeTasksTree(folder.getRoot().getPath(), tree);
    RakeTaskModuleCache cache = new RakeTaskModuleCacheImpl(module);
    assertEquals("first", cache.getTaskBy("a:b").getDescription());
    // With `false`, the saved tree is kept, so the tasks of the real Rakefile, such as `hello`, do
    // not appear.
    RakeUtil.loadRakeTasksTree(false, module, sdk, cache);
    while (cache.isLoadingTasks()) Thread.sleep(50);
    assertNull(cache.getTaskBy("hello"));
    // A forced load replaces the saved tree entirely: `hello` appears and namespace `a` is gone.
    RakeUtil.loadRakeTasksTree(true, module, sdk, cache);
    while (cache.isLoadingTasks()) Thread.sleep(50);
    assertNotNull(cache.getTaskBy("hello"));
    assertNull(cache.getRakeTasks().findSubTask("a", true));
  }
  @Test(timeout = 60000)
  public void tasksLoadWhenRakeWritesMuchToItsErrorStream() throws Exception {
    // Any load started when the project opened is waited out before the Rakefile is rewritten.
    RakeTaskModuleCache cache = RakeTaskModuleCache.getInstance(module);
    while (cache.isLoadingTasks()) Thread.sleep(50);
    // The new Rakefile writes "warning: a deprecated call", 26 characters, 4000 times to stderr
    // before defining a task. That is about 104,000 characters, and loading must still finish with
    // `warned` present.
    RubyTestHelper.write(folder.getRoot(), "Rakefile", "$stderr.puts 'warning: a deprecated call' * 4000\ntask :warned\n");
    RakeUtil.loadRakeTasksTree(true, module, sdk, cache);
    while (cache.isLoadingTasks()) Thread.sleep(50);
    assertNotNull(cache.getTaskBy("warned"));
  }

  @Test(timeout = 60000)
  public void tasksLoadAtOpenAndFromTheReloadAction() throws Exception {
    // the folder opened as a new project got this machine's Ruby, and its module its tasks at once
    RakeTaskModuleCache cache = RakeTaskModuleCache.getInstance(module);
    while (cache.isLoadingTasks()) Thread.sleep(50);
    // No explicit load is started in this test, so the description found here comes from the load
    // done when the project opened.
    assertEquals("Say hello", cache.getTaskBy("hello").getDescription());
    // the rake step before a run offers the module's tasks in its settings
    RakeBeforeRunSettingsPanel panel = new RakeBeforeRunSettingsPanel(launcher.getProject(), module, "he");
    // With the prefix "he" the panel's completion offers only `hello`.
    assertEquals(List.of("hello"), ((TextFieldWithAutoCompletion<?>)panel.getPreferredFocusedComponent()).getProviderVariants());

    DataContext context = id -> LangDataKeys.MODULE.getName().equals(id) ? module : null;
    // Child 0 of the group registered as `RAKE_GROUP` is taken as the reload action and invoked
    // like a user click.
    AnAction reload = ((RakeActionGroup)ActionManager.getInstance().getAction("RAKE_GROUP")).getChildren(context, false)[0];
    reload.actionPerformed(new AnActionEvent(context, reload.getTemplatePresentation().copy(), ""));
    while (cache.isLoadingTasks()) Thread.sleep(50);
    assertNotNull(cache.getTaskBy("db:schema:load"));
  }

  @Test(timeout = 60000)
  public void dbMigrateRunsWithTheVersionAndEnvironmentOfItsPanel() throws Exception {
    RubyTestHelper.write(folder.getRoot(), "Rakefile", "namespace :db do\n  desc 'Migrate'\n" +
                                                      "  task(:migrate) { puts \"migrate #{ENV['VERSION']} #{ENV['RAILS_ENV']}\" }\nend\n");
    // Two migrations are named with their version first. The panel lists these versions newest
    // first, after "<latest>".
    RubyTestHelper.write(folder.getRoot(), "db/migrate/20230101000000_create_posts.rb", "class CreatePosts\nend\n");
    RubyTestHelper.write(folder.getRoot(), "db/migrate/20240101000000_create_users.rb", "class CreateUsers\nend\n");
    // The two environment files give the environment combo box its choices, `staging` among them.
    RubyTestHelper.write(folder.getRoot(), "config/environments/development.rb", "");
    RubyTestHelper.write(folder.getRoot(), "config/environments/staging.rb", "");
    RubyTestHelper.railsModule(launcher);
    RakeTaskModuleCache cache = RakeTaskModuleCache.getInstance(module);
    RakeUtil.loadRakeTasksTree(true, module, sdk, cache);
    while (cache.isLoadingTasks()) Thread.sleep(50);

    RakeAction migrate = (RakeAction)cache.getActionForTask("db:migrate");
    RakeActionPanel panel = migrate.createPanel(module, migrate.getTask(id -> LangDataKeys.MODULE.getName().equals(id) ? module : null));
    JComboBox version = (JComboBox)panel.getPreferredFocusedComponent();
    // The version combo starts with "<latest>", followed by the versions in descending order.
    assertEquals(Arrays.asList("<latest>", "20240101000000", "20230101000000"), items(version));
    version.setSelectedItem("20240101000000");
    // The environment combo is found as a sibling of the version combo in the same parent, and set
    // to `staging`.
    for (Component each : version.getParent().getComponents()) {
      if (each instanceof JComboBox && each != version) ((JComboBox)each).setSelectedItem("staging");
    }
    RunContentDescriptor descriptor = migrate.run(module, panel);
    descriptor.getProcessHandler().waitFor();
    // The output shows that the chosen version reached `VERSION` and the chosen environment
    // reached `RAILS_ENV` of the rake process.
    assertTrue(RubyTestHelper.consoleText(descriptor), RubyTestHelper.consoleText(descriptor).contains("migrate 20240101000000 staging"));
  }

  /**
   * Copies the combo box items in index order so they can be compared as a list.
   */
  private static List<Object> items(JComboBox combo) {
    List<Object> items = new ArrayList<Object>();
    for (int i = 0; i < combo.getItemCount(); i++) items.add(combo.getItemAt(i));
    return items;
  }
}
