/*
 * Re-runs rake to list a module's tasks, as one shared action. update enables it only when the
 * event's context yields a module that has a Ruby SDK and whose RakeTaskModuleCache is not already
 * loading tasks. actionPerformed looks the module and SDK up again and hands the reload to that
 * same cache.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;

import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

/**
 * Runs rake again to list the tasks of the module the action is used in.
 */
public class ReloadRakeTasksAction extends AnAction implements DumbAware {
  /**
   * The only instance, since the constructor is private; callers get it through getInstance.
   */
  private static final ReloadRakeTasksAction INSTANCE = new ReloadRakeTasksAction();

  private ReloadRakeTasksAction() {
    super(RBundle.message("rake.popup.reload.action.text"));
  }

  public static ReloadRakeTasksAction getInstance() {
    return INSTANCE;
  }

  @Override
  public void update(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    // Kept disabled while the cache is loading, so this action cannot start a second reload until
    // the first one finishes.
    e.getPresentation().setEnabled(module != null && RModuleUtil.getInstance().findRubySdkForModule(module) != null &&
                                   !RakeTaskModuleCache.getInstance(module).isLoadingTasks());
  }

  @Override
  public void actionPerformed(final AnActionEvent e) {
    final Module module = RModuleUtil.getInstance().getModule(e.getDataContext());
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    // actionPerformed checks the SDK again rather than relying on update having disabled the
    // action; with no SDK it does nothing.
    if (sdk == null) return;
    RakeTaskModuleCache.getInstance(module).reloadTasks(true, sdk);
  }
}
