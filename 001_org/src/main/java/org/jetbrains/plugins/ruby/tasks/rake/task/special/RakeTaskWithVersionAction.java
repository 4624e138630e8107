package org.jetbrains.plugins.ruby.tasks.rake.task.special;

import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.tasks.rake.RakeAction;
import org.jetbrains.plugins.ruby.tasks.rake.RakeUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeActionPanel;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

/**
 * Runs a rake task that takes a migration version and a Rails environment (db:migrate): they are chosen in a
 * TaskWithVersionPanel first.
 */
public class RakeTaskWithVersionAction extends RakeAction {
  public RakeTaskWithVersionAction(@NotNull final String taskFullCmd) {
    super(taskFullCmd);
  }

  @Override
  @Nullable
  public RakeActionPanel createPanel(@NotNull final Module module, @Nullable final RakeTask task) {
    return task != null ? new TaskWithVersionPanel(task, RakeUtil.getRakeHomeDir(module), module) : null;
  }
}
