/*
 * Resolves navigation targets from a Rails view: the view itself, its controller, and through that
 * controller the helper and model. Each lookup starts from RailsView.fromFile, and any missing
 * link gives null.
 */
package org.jetbrains.plugins.ruby.rails.actions.navigation.providers;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.actions.navigation.RailsNavigateFromProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsBaseView;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.model.RailsView;
import org.jetbrains.plugins.ruby.rails.model.RailsViewOwner;

public class NavigateFromViewProvider extends RailsNavigateFromProvider {
  /**
   * Null when the file is not a view or the view has no controller; helperBy and controllerBy go
   * through here.
   */
  public RailsController viewController(@NotNull final PsiFile file) {
    final RailsView view = RailsView.fromFile(file);
    return view != null ? view.getController() : null;
  }

  @Override
  public RailsHelper helperBy(@NotNull final PsiFile file) {
    final RailsController controller = viewController(file);
    return controller != null ? controller.getHelper() : null;
  }

  @Override
  public RailsModel modelBy(@NotNull final PsiFile file) {
    // Same view-to-controller walk as viewController; the model comes from the controller.
    final RailsView view = RailsView.fromFile(file);
    final RailsController controller = view != null ? view.getController() : null;
    return controller != null ? controller.getModel() : null;
  }

  @Override
  @NotNull
  public List<? extends RailsBaseView> viewsBy(@NotNull final PsiElement location, final boolean isAlternate) {
    // Returns only the containing file's own view, whatever isAlternate is; a non-view file gives
    // an empty list.
    final RailsView view = RailsView.fromFile(location.getContainingFile());
    if (view != null) {
      return Collections.singletonList(view);
    }
    return Collections.emptyList();
  }

  @Override
  public RailsViewOwner controllerBy(@NotNull PsiFile psiFile) {
    return viewController(psiFile);
  }
}
