/*
 * Adds a Rake group to the keymap settings, listing the Rake task actions of every module in the
 * project that has a Rakefile. Modules are found inside a read action, and each live module's
 * cached task tree is then walked recursively. Task groups become nested keymap groups, and leaf
 * tasks are added by the action id derived from their full command, subject to the caller's
 * filter.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.keymap.KeymapExtension;
import com.intellij.openapi.keymap.KeymapGroup;
import com.intellij.openapi.keymap.KeymapGroupFactory;
import com.intellij.openapi.keymap.impl.ui.Group;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeKeymapExtension implements KeymapExtension {

  @Override
  @Nullable
  public KeymapGroup createGroup(final Condition<AnAction> filtered, final Project project) {
    // Finding the modules reads the project model and virtual files, so it runs inside a read
    // action.
    final List<Module> rakeModules = ApplicationManager.getApplication().runReadAction(new Computable<List<Module>>() {
      @Override
      public List<Module> compute() {
        return findModulesWithRakefile(project);
      }
    });
    // Returning null when no module has a Rakefile means no Rake group is added at all.
    if (rakeModules.isEmpty()) return null;

    String groupName = RBundle.message("keymap.extension.rake.group.name");
    KeymapGroup keymapGroup = KeymapGroupFactory.getInstance().createGroup(groupName);
    for (Module rakeModule : rakeModules) {
      if (rakeModule.isDisposed()) continue;
      // Modules whose cache holds no task tree contribute nothing.
      final RakeTask rakeTask = RakeTaskModuleCache.getInstance(rakeModule).getRakeTasks();
      if (rakeTask != null) {
        fillKeymapGroup(keymapGroup, rakeModule, rakeTask, filtered);
      }
    }

    return keymapGroup;
  }

  private static void fillKeymapGroup(@NotNull final KeymapGroup rakeGroup, @NotNull final Module module,
                                      @NotNull final RakeTask rakeTask, @Nullable final Condition<AnAction> filtered) {
    for (final RakeTask task : rakeTask.getSubTasks()) {
      if (task.isGroup()) {
        Group g = (Group)KeymapGroupFactory.getInstance().createGroup(task.getId());
        fillKeymapGroup(g, module, task, filtered);
        if (g.getSize() > 0) rakeGroup.addGroup(g);
      }
      else {
        String fullCommand = task.getFullCommand();
        assert fullCommand != null;
        String actionId = RakeTaskModuleCache.getActionId(fullCommand);
        // A null filter accepts every task; otherwise the filter is checked against the registered
        // action or its stub for that id.
        if (filtered == null || filtered.value(ActionManager.getInstance().getActionOrStub(actionId))) {
          rakeGroup.addActionId(actionId);
        }
      }
    }
  }

  @NotNull
  private static List<Module> findModulesWithRakefile(final Project project) {
    final ArrayList<Module> modules = new ArrayList<Module>();
    if (project != null) {
      final Module[] allModules = ModuleManager.getInstance(project).getModules();
      for (Module module : allModules) {
        final VirtualFile rakeHomeDir = RakeUtil.getRakeHomeDir(module);
        if (rakeHomeDir != null && RakeUtil.rakeFileExists(rakeHomeDir)) {
          modules.add(module);
        }
      }
    }
    return modules;
  }

}
