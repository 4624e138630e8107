/*
 * Builds the Rake menu as nested popup action groups over a module's cached tree of Rake tasks.
 * The top-level group, made with no task, reads the root task from the module's task cache, and
 * each nested group walks the subtasks of its own task. Group subtasks become nested groups, and
 * leaf tasks become actions that the cache supplies for their full command. While the cache is
 * loading tasks, the group shows a disabled placeholder instead of its tasks. A separate factory
 * method picks the action to run for one full command.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Separator;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;

import icons.RubyIcons;

import java.util.ArrayList;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;
import org.jetbrains.plugins.ruby.tasks.rake.task.RakeTask;

public class RakeActionGroup extends ActionGroup implements DumbAware {
  /**
   * Set by the static initializer at the end of the class, and used as the text of the disabled
   * placeholder action shown while tasks load.
   */
  public static final String LOADING_TASKS;
  private final static String groupName = RBundle.message("rake.action.group.name");
  private final RakeTask rakeTask;

  public RakeActionGroup() {
    this(null);
  }

  public RakeActionGroup(@Nullable RakeTask rakeTask) {
    // The top-level group is labelled with the bundle text and a nested group with its task id;
    // the true flag makes the group a popup, so it opens as a submenu.
    super(rakeTask == null ? groupName : rakeTask.getId(), true);
    this.rakeTask = rakeTask;
    final Icon groupIcon = rakeTask == null ? RubyIcons.Rake.Rake_runConfiguration : RakeIcons.RAKE_GROUP_ICON;
    getTemplatePresentation().setIcon(groupIcon);
  }

  @Override
  public void update(@NotNull final AnActionEvent event) {
    final Module module = RModuleUtil.getInstance().getModule(event.getDataContext());
    // The group is hidden unless the event resolves to a live module that has a Ruby SDK.
    if (module == null || module.isDisposed() || RModuleUtil.getInstance().findRubySdkForModule(module) == null) {
      event.getPresentation().setVisible(false);
    }
    else {
      event.getPresentation().setVisible(true);

      boolean isEnabled = true;
      // Only the top-level group changes its text and can be disabled during loading; nested
      // groups keep their task id and stay enabled.
      if (rakeTask == null) {
        if (RakeTaskModuleCache.getInstance(module).isLoadingTasks()) {
          event.getPresentation().setText(RBundle.message("rake.action.group.loading.title"));
          isEnabled = false;
        }
        else {
          event.getPresentation().setText(groupName);
        }
      }

      event.getPresentation().setEnabled(isEnabled);
    }
  }

  @Override
  @NotNull
  public AnAction[] getChildren(AnActionEvent event) {
    // A null event yields no children rather than failing.
    if (event == null) return EMPTY_ARRAY;
    return getChildren(event.getDataContext(), false);
  }

  @NotNull
  public AnAction[] getChildren(@NotNull DataContext dataContext, boolean ofUniversalGroup) {
    final Module module = RModuleUtil.getInstance().getModule(dataContext);
    if (module == null || module.isDisposed()) {
      return EMPTY_ARRAY;
    }
    final AnAction actionReloadRakeTasks = ReloadRakeTasksAction.getInstance();
    final RakeTaskModuleCache rakeTaskModuleCache = RakeTaskModuleCache.getInstance(module);
    if (rakeTaskModuleCache.isLoadingTasks()) {
      return new AnAction[]{new DummyReloadingAction()};
    }

    // A nested group lists its own task; the top-level group uses the cached root, and a null root
    // means no tasks are known, so only the reload action is offered.
    final RakeTask task = rakeTask != null ? rakeTask : rakeTaskModuleCache.getRakeTasks();
    if (task == null) {
      return new AnAction[]{actionReloadRakeTasks};
    }

    ArrayList<AnAction> actions = new ArrayList<AnAction>();
    for (RakeTask it : task.getSubTasks()) {
      if (it.isGroup()) {
        actions.add(new RakeActionGroup(it)); //it's a group of tasks
      }
      else if (ofUniversalGroup || it.isDescriptionProvided()) {
        String fullCommand = it.getFullCommand();
        assert fullCommand != null;
        // The cache may return no action for a command, and such tasks are left out.
        final AnAction action = rakeTaskModuleCache.getActionForTask(fullCommand);
        if (action != null) {
          actions.add(action);
        }
      }
    }
    // Every normal listing ends with a separator and the reload action, even when no task actions
    // were added.
    actions.add(Separator.getInstance());
    actions.add(actionReloadRakeTasks);
    return actions.toArray(new AnAction[actions.size()]);
  }

  /**
   * Placeholder entry that does nothing when run and always disables itself; its constructor is
   * private, so only this class creates it.
   */
  public static class DummyReloadingAction extends AnAction {
    private DummyReloadingAction() {
      super(LOADING_TASKS);
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
    }

    @Override
    public void update(AnActionEvent e) {
      e.getPresentation().setEnabled(false);
    }
  }

  public static AnAction createGeneratorAction(@NotNull final String fullCommand) {
    //special rake action
    for (final RakeActionBean generatorBean : Extensions.getExtensions(RakeActionBean.EP_NAME)) {
      if (generatorBean.id.equals(fullCommand)) {
        return generatorBean.getAction(fullCommand);
      }
    }

    return new RakeAction(fullCommand);
  }

  static {
    LOADING_TASKS = RBundle.message("rake.popup.loading.text");
  }
}
