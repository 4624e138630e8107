/*
 * Navigates from a controller spec to the Rails controller, helper and model it covers.
 * findController resolves the spec's virtual file and RailsApp, then maps the spec to a controller
 * through the base class's controller-spec lookup. controllerBy returns that controller, while
 * helperBy and modelBy ask it for its helper or model. Each override repeats the full lookup.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;

/**
 * Implementation for RSpec: assume that controller is placed in the same
 * directory as controller spec tests, with the same name and _spec suffix.
 */
public class NavigateFromSpecControllerTestProvider extends AbstractNavigateFromSpecProvider {

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile psiFile) {
    final RailsController railsController = findController(psiFile);
    // A spec that maps to no controller yields no helper instead of failing.
    return railsController != null ? railsController.getHelper() : null;
  }

  /**
   * Null when the PSI file has no virtual file, belongs to no Rails app, or lies outside the
   * controller spec root.
   */
  public RailsController findController(@NotNull final PsiFile psiFile) {
    final VirtualFile vFile = psiFile.getVirtualFile();
    if (vFile == null) {
      return null;
    }

    final RailsApp app = getApp(psiFile);
    if (app == null) {
      return null;
    }

    return getControllerBySpecControllerTest(vFile, app);
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile psiFile) {
    final RailsController railsController = findController(psiFile);
    // The model comes from the controller, so it is found only when the controller lookup
    // succeeds.
    return railsController != null ? railsController.getModel() : null;
  }

  @Override
  public RailsViewOwner controllerBy(@NotNull final PsiFile psiFile) {
    return findController(psiFile);
  }
}
