/*
 * Implements an action that jumps from a Rails file to its controller class or the matching action
 * method. isEnabled requires a PSI file in a module with Rails support and then asks the
 * RailsNavigateFromProvider extensions for a controller owner. execute resolves the target through
 * getControllerOrAction and navigates to it, or shows an info message. The static helpers are
 * public, so other callers can test or perform the switch without the action's data context.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation;

import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.extensions.Extensions;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.ui.Messages;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiFile;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.actions.navigation.providers.NavigateFromViewProvider;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class SwitchToController extends RailsNavigationAction {

  /**
   * Both texts are resolved from the resource bundle once, when the class loads.
   */
  private final static String cantNavigateMessage = RBundle.message("codeInsight.rails.switch.to.controller.cant.navigate");
  private final static String controllerTitle = RBundle.message("codeInsight.rails.switch.to.controller.title");


  public SwitchToController() {
    getTemplatePresentation().setIcon(RubyIcons.Rails.Actions.Navigation.Gutter.ViewToAction);
  }

  public void execute(final DataContext dataContext, boolean forceNavigation) {
    final PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
    if (psiFile == null) showCantNavigateMessage();
    else switchToControllerOrAction(psiFile, forceNavigation);
  }

  public boolean isEnabled(final DataContext dataContext, boolean forceNavigation) {
    final PsiFile psiFile = CommonDataKeys.PSI_FILE.getData(dataContext);
    if (psiFile == null) return false;
    final Module module = ModuleUtil.findModuleForPsiElement(psiFile);
    if (module == null || !RailsFacetUtil.hasRailsSupport(module)) return false;
    return isSwitchToControllerEnabled(psiFile, forceNavigation);
  }

  private static void showCantNavigateMessage() {
    Messages.showInfoMessage(cantNavigateMessage, controllerTitle);
  }

  /**
   * An owner found in another file enables the action; an owner in this same file counts only when
   * forceNavigation is set. The first matching provider decides, and no providers or no owner
   * gives false.
   */
  public static boolean isSwitchToControllerEnabled(@NotNull PsiFile psiFile, boolean forceNavigation) {
    RailsNavigateFromProvider[] providers =
            (RailsNavigateFromProvider[]) Extensions.getExtensions(RailsNavigateFromProvider.EP_NAME);
    for (RailsNavigateFromProvider provider : providers) {
      RailsViewOwner owner = provider.controllerBy(psiFile);
      if (owner != null && (owner.getPsiFile() != psiFile || forceNavigation)) return true;
    }
    return false;
  }

  /**
   * Navigates to the action or controller found for the given file
   */
  public static boolean switchToControllerOrAction(@NotNull PsiFile psiFile, boolean forceNavigation) {
    NavigatablePsiElement element = getControllerOrAction(psiFile, forceNavigation);
    if (element != null) {
      element.navigate(true);
      return true;
    } else if (!ApplicationManager.getApplication().isUnitTestMode()) {
      showCantNavigateMessage();      
    }
    return false;
  }

  /**
   * Tries the view-based lookup first: for the first provider whose viewsBy list is non-empty, the
   * first view's method is preferred, then its owner's class; a view with neither falls through to
   * the next provider. Only then does it fall back to controllerBy, with the same same-file rule
   * as isSwitchToControllerEnabled. Returns null if nothing matches.
   */
  @Nullable
  public static NavigatablePsiElement getControllerOrAction(@NotNull PsiFile psiFile, boolean forceNavigation) {
    RailsNavigateFromProvider[] providers =
            (RailsNavigateFromProvider[])Extensions.getExtensions(NavigateFromViewProvider.EP_NAME);
    for (RailsNavigateFromProvider provider : providers) {
      List<RailsBaseView> views = provider.viewsBy(psiFile, false);
      RailsBaseView view;
      if (views.size() > 0) {
        view = views.get(0);
        RMethod method = view.getMethod();
        if (method != null) return method;
        RailsViewOwner owner = view.getViewOwner();
        if (owner != null) return owner.getRClass();
      }
    }
    providers = (RailsNavigateFromProvider[]) Extensions.getExtensions(RailsNavigateFromProvider.EP_NAME);
    for (RailsNavigateFromProvider provider : providers) {
      RailsViewOwner owner = provider.controllerBy(psiFile);
      if (owner != null && (owner.getPsiFile() != psiFile || forceNavigation)) return owner.getRClass();      
    }
    return null;
  }
}
