package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.rspec.model.RailsRSpecViewTest;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * A template in a controller's views folder, app/views/users/index.html.erb; partials there
 * (_form.html.erb) are views too.
 */
public class RailsView extends RailsLayoutOrView {
  protected RailsView(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  @Nullable
  public static RailsView fromFile(@Nullable final PsiFile file) {
    final VirtualFile virtualFile = getOriginalVirtualFile(file);
    return virtualFile != null ? fromFile(virtualFile, ModuleUtilCore.findModuleForPsiElement(file)) : null;
  }

  /**
   * Null unless the file is a template whose folder is the views folder of a controller.
   */
  @Nullable
  public static RailsView fromFile(@NotNull final VirtualFile file, @Nullable final Module module) {
    if (module == null || !isTemplateFile(file)) return null;
    final VirtualFile folder = file.getParent();
    if (folder == null || RailsController.fromViewsFolder(module, folder.getUrl()) == null) return null;
    return new RailsView(file, module);
  }

  /**
   * The controller whose views folder holds the view; not null for a view made by fromFile
   * while the controller stays.
   */
  @Nullable
  public RailsController getController() {
    final VirtualFile folder = myFile.getParent();
    return folder != null ? RailsController.fromViewsFolder(myModule, folder.getUrl()) : null;
  }

  @Override
  @Nullable
  public RailsViewOwner getViewOwner() {
    return getController();
  }

  /**
   * The action of the controller named as the view; partials have none.
   */
  @Nullable
  public RailsAction getAction() {
    if (isPartial()) return null;
    final RailsController controller = getController();
    return controller != null ? RailsAction.fromControllerMethod(controller, getName()) : null;
  }

  @Override
  @Nullable
  public RMethod getMethod() {
    final RailsAction action = getAction();
    return action != null ? action.getMethod() : null;
  }

  /**
   * spec/views/users/index.html.erb_spec.rb for app/views/users/index.html.erb.
   */
  @Nullable
  public RailsRSpecViewTest getSpecTest() {
    final RailsController controller = getController();
    final VirtualFile specViews = controller != null ? controller.getViewsSpecsFolder() : null;
    return specViews != null ? RailsRSpecViewTest.fromFile(specViews.findChild(myFile.getName() + "_spec.rb"), myModule) : null;
  }
}
