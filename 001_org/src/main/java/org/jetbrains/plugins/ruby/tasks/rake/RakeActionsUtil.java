/*
 * Holds one helper that shows a Rake action only when the event has a project with at least one
 * Ruby-enabled module.
 */
package org.jetbrains.plugins.ruby.tasks.rake;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

public class RakeActionsUtil {

  private RakeActionsUtil() {
  }

  public static void setRakeActionVisibility(@NotNull final AnActionEvent event) {
    final Project project = event.getData(CommonDataKeys.PROJECT);
    final Presentation presentation = event.getPresentation();
    // With no project, or a project with no Ruby-enabled modules, the action is hidden.
    presentation.setVisible(project != null && RModuleUtil.getInstance().getAllModulesWithRubySupport(project).length > 0);
  }
}
