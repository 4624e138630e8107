/*
 * Resolves the Rails model, controller and helper for an RSpec model spec file. The model is
 * looked up from the spec's virtual file and its Rails application, and the controller and helper
 * are then reached through that model. When the model cannot be found, each lookup returns null.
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

public class NavigateFromSpecModelTestProvider extends AbstractNavigateFromSpecProvider {

  @Override
  public RailsModel modelBy(@NotNull PsiFile psiFile) {
    final VirtualFile virtualFile = psiFile.getVirtualFile();
    // Without a virtual file there is no path to match against the spec layout, so no model is
    // reported.
    if (virtualFile == null) {
      return null;
    }

    final RailsApp railsApp = getApp(psiFile);
    if (railsApp == null) {
      return null;
    }

    return getModelBySpecModelTest(virtualFile, railsApp);
  }

  @Override
  public RailsHelper helperBy(@NotNull PsiFile psiFile) {
    final RailsController controller = controllerByFile(psiFile);
    return controller != null ? controller.getHelper() : null;
  }

  @Override
  public RailsViewOwner controllerBy(@NotNull PsiFile psiFile) {
    return controllerByFile(psiFile);
  }

  /**
   * Shared by helperBy and controllerBy; because it goes through modelBy, no controller is ever
   * found without a resolved model.
   */
  public RailsController controllerByFile(@NotNull PsiFile psiFile) {
    final RailsModel model = modelBy(psiFile);
    return model != null ? model.getController() : null;
  }
}
