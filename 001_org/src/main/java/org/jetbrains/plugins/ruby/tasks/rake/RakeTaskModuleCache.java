/*
 * Declares a per-module store of Rake tasks. It holds the task tree, a flat list of runnable
 * tasks, lookups of tasks and IDE actions by full command, and a flag marking a load in progress.
 * The instance is fetched as a component of the module.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public abstract class RakeTaskModuleCache {
  public static RakeTaskModuleCache getInstance(@NotNull Module module) {
    return module.getComponent(RakeTaskModuleCache.class);
  }

  /**
   * Prefixes the task id with "rake:", so "db:migrate" becomes the action id "rake:db:migrate".
   */
  @NonNls
  @NotNull
  public static String getActionId(String taskId) {
    String taskName = "rake:" + taskId;
    return taskName;
  }

  @Nullable
  public abstract AnAction getActionForTask(@NotNull String fullCmd);

  @Nullable
  public abstract RakeTask getTaskBy(@NotNull String fullCmd);

  @Nullable
  public abstract RakeTask getRakeTasks();

  @Nullable
  public abstract List<RakeTask> getRakeTaskCmdsList();

  public abstract boolean isLoadingTasks();

  public abstract void reloadTasks(boolean forceReloadOption, Sdk sdk);

  public abstract void setLoadingTasks(boolean loadingTasks);

  public abstract void setRakeTasks(@Nullable RakeTask taskTree);
}
