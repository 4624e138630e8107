/*
 * Implements an action that jumps from a Rails file to its model class, asking the providers
 * registered under NavigateFromViewProvider.EP_NAME for a model. Unlike the controller action,
 * isEnabled makes no Rails-module check, and forceNavigation alone enables it for any file.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromViewProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;

public class SwitchToModel extends RailsNavigationAction {
  protected void execute(DataContext dataContext, boolean forceNavigation) {
    PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
    if (!(psiFile != null && switchToModelClass(psiFile, forceNavigation))) {
        showCantNavigateMessage();
    }
  }

  public boolean isEnabled(DataContext dataContext, boolean forceNavigation) {
    final PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
    // Example: with forceNavigation true the action is enabled even when no provider knows a
    // model; execute then shows the info message if the lookup fails.
    return psiFile != null && (isSwitchToModelEnabled(psiFile) || forceNavigation);
  }

  public static boolean switchToModelClass(@NotNull PsiFile psiFile, boolean forceNavigation) {
    RailsNavigateFromProvider[] providers =
            (RailsNavigateFromProvider[]) Extensions.getExtensions(NavigateFromViewProvider.EP_NAME);
    for (RailsNavigateFromProvider provider : providers) {
      RailsModel model = provider.modelBy(psiFile);
      // A model in the same file is accepted only when forceNavigation is set, so a forced call
      // can navigate to the class already open.
      if (model != null && (model.getPsiFile() != psiFile || forceNavigation)) {
        model.getRClass().navigate(true);
        return true;
      }
    }
    return false;
  }

  public static boolean isSwitchToModelEnabled(@NotNull PsiFile psiFile) {
    RailsNavigateFromProvider[] providers =
            (RailsNavigateFromProvider[]) Extensions.getExtensions(NavigateFromViewProvider.EP_NAME);
    for (RailsNavigateFromProvider provider : providers) {
      RailsModel model = provider.modelBy(psiFile);
      // This check ignores forceNavigation; isEnabled adds it separately with an OR.
      if (model != null && model.getPsiFile() != psiFile) return true;
    }
    return false;
  }

  private static void showCantNavigateMessage() {
    String controllerTitle = RBundle.message("codeInsight.rails.switch.to.model.title");
    Messages.showInfoMessage(RBundle.message("codeInsight.rails.switch.to.model.cant.navigate"), controllerTitle);
  }
}
