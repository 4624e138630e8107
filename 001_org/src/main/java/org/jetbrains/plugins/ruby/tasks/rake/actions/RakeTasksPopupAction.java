/*
 * Popup action for picking and running a Rake task, filling in the Rake-specific parts of the
 * generic actions popup base class. The base class asks this class for a search-mask property
 * name, a feature id and a model, and the model is always a RakeTasksPopupModel for the given
 * project, module and component. Running is allowed only when getSdk finds an SDK in the data
 * context. Both the pre-run check and the warning path show an error dialog when no SDK is found.
 */
package org.jetbrains.plugins.ruby.tasks.rake.actions;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.DataKey;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.PlatformUtils;

import icons.RubyIcons;

import java.awt.Component;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupAction;
import org.jetbrains.plugins.ruby.ruby.actions.AbstractActionsPopupModel;

public class RakeTasksPopupAction extends AbstractActionsPopupAction implements DumbAware {

  /**
   * Property name handed to the base class through getSearchMaskProperty.
   */
  private static final String searchMaskProperty = "rake.run.task.popup.search.mask";
  public static final DataKey<Boolean> USE_DEFAULT_RAKE_TASK_PARAMS =
      DataKey.create("USE_DEFAULT_RAKE_TASK_PARAMS");

  public RakeTasksPopupAction() {
    super(RubyIcons.Rake.Rake_runConfiguration);
  }
  @Override
  @Nullable
  protected String getSearchMaskProperty() {
    return searchMaskProperty;
  }

  @Override
  public void update(@NotNull AnActionEvent e) {

    // The base class sets the presentation first. Outside RubyMine, the visibility chosen there is
    // then overridden by the SDK test below.
    super.update(e);

    if (!PlatformUtils.isRubyMine()) {
        // outside RubyMine, hide the action while no SDK is set
        final Sdk sdk = getSdk(e.getDataContext());
        e.getPresentation().setVisible(sdk != null);      
    }
  }

  @Override
  protected boolean checkBeforePerform(@NotNull DataContext dataContext) {

    final Sdk sdk = getSdk(dataContext);

    // Returns true only when an SDK is found. Otherwise the SDK-not-set dialog is shown and false
    // is returned.
    if (sdk == null) {
      showSdkNotSetError();
      return false;
    }
    else return true;

  }

  @Override
  protected String getFeatureId() {
    return "ruby.tools.rake.popup";
  }

  @Override
  protected void warnIfActionCannotBePerformed(@NotNull DataContext dataContext) {

    // SDK
    final Sdk sdk = getSdk(dataContext);
    if (sdk == null) {
      showSdkNotSetError();
      return;
    }

      // Reached only when an SDK exists, so the cause is not known here and a generic error dialog
      // is shown instead.
      Messages.showErrorDialog(RBundle.message("rake.popup.execute.task.error.unknown"), RBundle.message("rake.popup.execute.task.error.title"));
  }

  /**
   * Final, so every model this action builds through createModel is a RakeTasksPopupModel.
   * createModel simply delegates here.
   */
  protected final RakeTasksPopupModel createRakeTasksPopupModel(@NotNull final Project project,
                                                                @NotNull final Module module,
                                                                @NotNull final Component component) {
    return new RakeTasksPopupModel(project, module, component);
  }

  private static void showSdkNotSetError() {
    Messages.showErrorDialog(RBundle.message("rake.popup.execute.task.error.sdk.not.set"), RBundle.message("rake.popup.execute.task.error.title"));
  }

  @Override
  protected AbstractActionsPopupModel createModel(@NotNull Project project, @NotNull Module module, @NotNull Component alignComponent) {
    return createRakeTasksPopupModel(project, module, alignComponent);
  }

}
