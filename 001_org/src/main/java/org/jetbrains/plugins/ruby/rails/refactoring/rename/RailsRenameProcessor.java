package org.jetbrains.plugins.ruby.rails.refactoring.rename;

import com.intellij.psi.PsiElement;
import com.intellij.refactoring.listeners.RefactoringElementListener;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsController;
import org.jetbrains.plugins.ruby.rails.model.RailsModel;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.rename.RenameProcessor;

/**
 * The rename of a Rails controller or model class: its views folder, helper, tests and the rest
 * that Rails names after it are renamed with it (see {@link RailsRenameUtil}).
 */
public class RailsRenameProcessor implements RenameProcessor {
  @Override
  public boolean canProcessElement(@NotNull final PsiElement element) {
    return element instanceof RClass &&
           (RailsController.fromClass((RClass)element) != null || RailsModel.fromClass((RClass)element) != null);
  }

  @Override
  public void prepareRenaming(final PsiElement element, final String newName, final Map<PsiElement, String> map) {
    final RailsController controller = RailsController.fromClass((RClass)element);
    if (controller != null) {
      // the controller's stuff is named after the controller name: "articles" for ArticlesController
      final String controllerName = ControllersConventions.getControllerNameByClassName(newName);
      if (controllerName != null) RailsRenameUtil.renameControllerStuff(controller, controllerName, map);
      return;
    }
    final RailsModel model = RailsModel.fromClass((RClass)element);
    if (model != null) RailsRenameUtil.renameModelStuff(model, newName, map);
  }

  @Override
  public Runnable getPostRenameCallback(final PsiElement element, final String newName, final RefactoringElementListener listener) {
    return null;
  }
}
