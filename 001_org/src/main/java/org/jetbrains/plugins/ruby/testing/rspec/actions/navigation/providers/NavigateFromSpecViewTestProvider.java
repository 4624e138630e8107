/*
 * Resolves Rails artifacts for an RSpec view spec file. The controller is looked up from the
 * spec's virtual file and Rails application, and the helper and model are read off that
 * controller. Views are resolved separately, from the containing file of a PSI location. When a
 * step fails, a lookup yields null, or an empty list in the case of views.
 */
package org.jetbrains.plugins.ruby.testing.rspec.actions.navigation.providers;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;

public class NavigateFromSpecViewTestProvider extends AbstractNavigateFromSpecProvider {

  /**
   * Base lookup for helperBy, modelBy and controllerBy. It returns null when the file has no
   * virtual file or when getApp finds no Rails application for it.
   */
  public RailsController controllerByFile(@NotNull PsiFile psiFile) {
    final VirtualFile virtualFile = psiFile.getVirtualFile();
    if (virtualFile == null)
      return null;

    final RailsApp railsApp = getApp(psiFile);
    if (railsApp == null)
      return null;

    return getControllerBySpecViewTest(virtualFile, railsApp);
  }

  @Override
  public RailsHelper helperBy(@NotNull PsiFile psiFile) {
    final RailsController controller = controllerByFile(psiFile);
    return controller != null ? controller.getHelper() : null;
  }

  @Override
  public RailsModel modelBy(@NotNull PsiFile psiFile) {
    final RailsController controller = controllerByFile(psiFile);
    return controller != null ? controller.getModel() : null;
  }

  @Override
  @NotNull
  public List<? extends RailsBaseView> viewsBy(@NotNull PsiElement location, boolean additionalViews) {
    // Unlike the file-based lookups, this one takes the application from the element itself
    // through RailsApp.fromPsiElement rather than from getApp.
    final RailsApp rApp = RailsApp.fromPsiElement(location);
    final VirtualFile vFile = location.getContainingFile().getVirtualFile();
    // At most one view is returned. A missing application, virtual file or matching view gives an
    // empty list rather than null, which keeps the @NotNull contract.
    if (rApp != null && vFile != null) {
      final RailsView railsView = getViewBySpecViewTest(vFile, rApp);
      if (railsView != null) {
        return Collections.singletonList(railsView);
      }
    }
    return Collections.emptyList();
  }

  @Override
  public RailsViewOwner controllerBy(@NotNull PsiFile psiFile) {
    return controllerByFile(psiFile);
  }
}
