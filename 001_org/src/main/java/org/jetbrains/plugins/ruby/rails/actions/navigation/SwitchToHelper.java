/*
 * Implements an editor action that jumps from a Rails file to its helper module. The Handler
 * enables it only for a PSI file in a Rails-enabled module for which some provider registered
 * under NavigateFromViewProvider.EP_NAME reports a helper in a different file. execute then
 * navigates to that helper's module or shows an info message. update adds Rails-specific
 * visibility on top of EditorAction's default handling.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.RailsActionsUtil;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromViewProvider;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;

public class SwitchToHelper extends EditorAction {

  public void update(Editor editor, final Presentation presentation, final DataContext dataContext) {
    // The super call lets EditorAction work out enablement through the Handler before visibility
    // is adjusted.
    super.update(editor, presentation, dataContext);
    RailsActionsUtil.setRailsActionVisibility(dataContext, presentation);
  }

  public SwitchToHelper() {
    super(new Handler());    
  }

  public static boolean isSwitchToHelperEnabled(@NotNull PsiFile psiFile) {
    RailsNavigateFromProvider[] providers =
      (RailsNavigateFromProvider[])Extensions.getExtensions(NavigateFromViewProvider.EP_NAME);
    for (RailsNavigateFromProvider provider : providers) {
      RailsHelper helper = provider.helperBy(psiFile);
      // A helper defined in the file itself is skipped, so the action is never enabled from inside
      // the helper; the first provider returning a helper elsewhere decides.
      if (helper != null && helper.getPsiFile() != psiFile) {
        return true;
      }
    }
    return false;
  }

  public static boolean switchToRailsHelper(@NotNull PsiFile psiFile) {
    RailsNavigateFromProvider[] providers =
      (RailsNavigateFromProvider[])Extensions.getExtensions(NavigateFromViewProvider.EP_NAME);
    for (RailsNavigateFromProvider provider : providers) {
      RailsHelper helper = provider.helperBy(psiFile);
      // Uses the same check as isSwitchToHelperEnabled, so when that returns true this call
      // navigates to the first such helper's module.
      if (helper != null && helper.getPsiFile() != psiFile) {
        helper.getRModule().navigate(true);
        return true;
      }
    }
    return false;
  }

  protected static class Handler extends EditorActionHandler {
    public void execute(Editor editor, DataContext dataContext) {
      PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
      // A missing file and a failed switch both end in the info message.
      if (psiFile == null || !(switchToRailsHelper(psiFile))) {
        showCantNavigateMessage();
      }
    }

    private static void showCantNavigateMessage() {
      Messages.showInfoMessage(RBundle.message("codeInsight.rails.switch.to.helper.cant.navigate"), RBundle.message("codeInsight.rails.switch.to.helper.title"));
    }

    public boolean isEnabled(Editor editor, DataContext dataContext) {
      final PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
      if (psiFile == null) return false;
      Module module = ModuleUtil.findModuleForPsiElement(psiFile);
      if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return false;
      return isSwitchToHelperEnabled(psiFile);
    }
  }
}
