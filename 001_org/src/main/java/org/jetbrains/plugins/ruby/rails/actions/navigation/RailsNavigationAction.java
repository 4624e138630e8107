/*
 * Provides a shared base for Rails navigation actions: update enables the presentation from the
 * subclass's isEnabled and applies Rails visibility, while actionPerformed hands off to execute.
 * Both compute the same force flag from the focused component before calling the subclass hooks,
 * so enablement and execution see the same input.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.actionSystem.Presentation;

import java.awt.Component;

import org.jetbrains.plugins.ruby.rails.actions.RailsActionsUtil;

public abstract class RailsNavigationAction extends AnAction {
public void update(AnActionEvent event) {
  DataContext dataContext = event.getDataContext();
  Presentation presentation = event.getPresentation();
  presentation.setEnabled(isEnabled(dataContext, forceNavigation(dataContext)));
  RailsActionsUtil.setRailsActionVisibility(dataContext, presentation);
}

/**
 * Returns true only when a context component is present and its runtime class name equals a fixed
 * string; a null component yields false.
 */
static boolean forceNavigation(DataContext dataContext) {
  Component ctx = PlatformDataKeys.CONTEXT_COMPONENT.getData(dataContext);
  return (ctx != null && "b.c.ag".equals(ctx.getClass().getName())) ;
}

public void actionPerformed(final AnActionEvent event) {
  DataContext dataContext = event.getDataContext();
  execute(dataContext, forceNavigation(dataContext));
}

protected abstract boolean isEnabled(DataContext dataContext, boolean forceNavigation);

protected abstract void execute(DataContext dataContext, boolean forceNavigation);
}
