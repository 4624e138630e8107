/*
 * Hooks the module's Rails generators into the shared searchable actions popup. The base class
 * drives the popup, and this subclass supplies what is specific to generators: the search-mask
 * property key, the feature id, a check that an SDK is set, the not-found message, and a
 * GeneratorsPopupModel built for the project, module and align component.
 */
package org.jetbrains.plugins.ruby.rails.actions.generators;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupAction;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;

/**
 * Lets the user pick a Rails generator of the module by typing part of its name, as the rake tasks
 * popup does for tasks, and runs it (the reload action is listed with them).
 */
public class GeneratorsPopupAction extends AbstractActionsPopupAction implements DumbAware {
  private static final String searchMaskProperty = "rails.generators.popup.search.mask";

  public GeneratorsPopupAction() {
    super(null);
  }

  @Override
  @Nullable
  protected String getSearchMaskProperty() {
    return searchMaskProperty;
  }

  @Override
  protected boolean checkBeforePerform(@NotNull final DataContext dataContext) {
    // No generator can run without an SDK, so an error dialog is shown and false tells the base
    // class not to go on.
    if (getSdk(dataContext) == null) {
      Messages.showErrorDialog(RBundle.message("rails.generators.popup.error.sdk.not.set"), RBundle.message("rails.generators.popup.error.title"));
      return false;
    }
    return true;
  }

  @Override
  protected String getFeatureId() {
    return "rails.generators.popup";
  }

  @Override
  protected void warnIfActionCannotBePerformed(@NotNull final DataContext dataContext) {
    // The message and title are fixed, whatever the data context holds.
    Messages.showErrorDialog(RBundle.message("rails.generators.popup.find.not.found"), RBundle.message("rails.generators.popup.error.title"));
  }

  @Override
  protected AbstractActionsPopupModel createModel(@NotNull final Project project, @NotNull final Module module,
                                                  @NotNull final Component alignComponent) {
    return new GeneratorsPopupModel(project, module, alignComponent);
  }
}
