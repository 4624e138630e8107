/*
 * Keeps one module's Rake task tree and flattens its leaf tasks into a list. It also maps each
 * leaf task's full command to the task and to an IDE action registered under that command's action
 * id. On construction it loads a saved tree from the module's rake home directory. If none loads
 * and tests are not running, it schedules a forced reload once the project is initialized.
 * reloadTasks clears both maps and hands this cache to RakeUtil.loadRakeTasksTree, while
 * setRakeTasks rebuilds the list and maps and clears the loading flag.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeTaskModuleCacheImpl extends RakeTaskModuleCache {
  private final Module module;
  private RakeTask rootTask;
  /**
   * Volatile so a write on one thread is seen by readers on other threads; reloadTasks returns
   * early while it is set.
   */
  private volatile boolean loadingTasks = false;
  private final Map<String, AnAction> actionsByCommand = new HashMap<String, AnAction>();
  private final Map<String, RakeTask> tasksByCommand = new HashMap<String, RakeTask>();
  private List<RakeTask> rakeTaskCmdsList;

  public RakeTaskModuleCacheImpl(final Module module) {
    this.module = module;
    final VirtualFile rakeHomeDir = RakeUtil.getRakeHomeDir(module);
    if (rakeHomeDir != null) {
      String rakeHome = rakeHomeDir.getPath();
      setRakeTasks(new RakeTasksExternalizer().loadRakeTasksTree(rakeHome));
    }
    // A tree that has already loaded makes the startup reload unnecessary, and unit test mode
    // skips it as well.
    if (rootTask != null || ApplicationManager.getApplication().isUnitTestMode()) {
      return;
    }
    StartupManager.getInstance(module.getProject()).runWhenProjectIsInitialized(new Runnable() {
      @Override
      public void run() {
        // This runs later, so the module may be disposed by then or the rake file or Ruby SDK may
        // be missing; each of these cases skips the reload.
        if (module.isDisposed()) return;
        final VirtualFile rakeHomeDir = RakeUtil.getRakeHomeDir(module);
        if (rakeHomeDir == null || !RakeUtil.rakeFileExists(rakeHomeDir)) return;
        final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
        if (sdk == null) return;

        reloadTasks(true, sdk);
      }
    });
  }

  @Override
  @Nullable
  public AnAction getActionForTask(@NotNull String fullCmd) {
    return actionsByCommand.get(fullCmd);
  }

  @Override
  @Nullable
  public RakeTask getTaskBy(@NotNull String fullCmd) {
    return tasksByCommand.get(fullCmd);
  }

  @Override
  @Nullable
  public RakeTask getRakeTasks() {
    return rootTask;
  }

  @Override
  @Nullable
  public List<RakeTask> getRakeTaskCmdsList() {
    return rakeTaskCmdsList;
  }

  @Override
  public boolean isLoadingTasks() {
    return loadingTasks;
  }

  @Override
  public void reloadTasks(boolean forceReloadOption, Sdk sdk) {
    if (ApplicationManager.getApplication().isHeadlessEnvironment()) return;
    // The maps are emptied before loading, so lookups return null until setRakeTasks fills them
    // again.
    if (loadingTasks) return;
    actionsByCommand.clear();
    tasksByCommand.clear();
    RakeUtil.loadRakeTasksTree(forceReloadOption, module, sdk, this);
  }

  @Override
  public void setLoadingTasks(boolean loadingTasks) {
    this.loadingTasks = loadingTasks;
  }

  @Override
  public void setRakeTasks(@Nullable RakeTask taskTree) {
    this.rootTask = taskTree;
    if (rootTask != null) {
      rakeTaskCmdsList = collectLeafTasks(taskTree, new ArrayList<RakeTask>());
      registerTasks(rakeTaskCmdsList);
    } else {
      rakeTaskCmdsList = null;
    }
    loadingTasks = false;
  }

  /**
   * Walks the tree depth first, recursing into groups and adding only non-groups. For example,
   * root {db {migrate, seed}, test} yields [migrate, seed, test]; the root itself is never added.
   */
  private static List<RakeTask> collectLeafTasks(RakeTask task, List<RakeTask> leaves) {
    for (RakeTask subTask : task.getSubTasks()) {
      if (subTask.isGroup()) {
        collectLeafTasks(subTask, leaves);
      } else {
        leaves.add(subTask);
      }
    }
    return leaves;
  }

  private static AnAction registerTaskIfNecessary(@NotNull String fullCommand) {
    String actionId = getActionId(fullCommand);
    final ActionManager actionManager = ActionManager.getInstance();
    // Actions live in the application-wide ActionManager, so an action already registered under
    // this id, for example by another module's cache, is reused instead of being registered twice.
    AnAction existingAction = actionManager.getAction(actionId);
    if (existingAction != null) return existingAction;
    AnAction actionForCommand = RakeActionGroup.createGeneratorAction(fullCommand);
    actionManager.registerAction(actionId, actionForCommand);
    return actionForCommand;
  }

  private void registerTasks(List<RakeTask> tasks) {
    for (RakeTask task : tasks) {
      final String fullCommand = task.getFullCommand();
      // Each leaf task must carry a full command, because that command keys both maps.
      assert fullCommand != null;
      AnAction actionForTask = registerTaskIfNecessary(fullCommand);
      actionsByCommand.put(fullCommand, actionForTask);
      tasksByCommand.put(fullCommand, task);
    }
  }
}
