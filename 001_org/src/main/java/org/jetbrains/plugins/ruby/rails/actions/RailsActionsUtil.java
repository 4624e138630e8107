package org.jetbrains.plugins.ruby.rails.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;

/**
 * Shared rules of the Rails actions.
 */
public class RailsActionsUtil {
  private RailsActionsUtil() {
  }

  /**
   * Rails actions are shown only in the context of a module with Rails support.
   */
  public static void setRailsActionVisibility(@NotNull final DataContext dataContext, @NotNull final Presentation presentation) {
    final Module module = LangDataKeys.MODULE.getData(dataContext);
    presentation.setVisible(module != null && RailsFacetUtil.hasRailsSupport(module));
  }
}
