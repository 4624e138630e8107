package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * A partial template, "_form.html.erb", anywhere under app/views: in a controller's views folder
 * or in a shared folder such as app/views/shared.
 */
public class RailsPartialView extends RailsBaseView {
  protected RailsPartialView(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  @Nullable
  public static RailsPartialView fromFile(@Nullable final PsiFile file) {
    final VirtualFile virtualFile = getOriginalVirtualFile(file);
    return virtualFile != null ? fromFile(virtualFile, ModuleUtilCore.findModuleForPsiElement(file)) : null;
  }

  @Nullable
  public static RailsPartialView fromFile(@NotNull final VirtualFile file, @Nullable final Module module) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile viewsRoot = app != null ? app.getViewsRoot() : null;
    if (viewsRoot == null || !isTemplateFile(file) || !isPartialName(file.getName()) ||
        !VfsUtilCore.isAncestor(viewsRoot, file, true)) {
      return null;
    }
    return new RailsPartialView(file, module);
  }

  /**
   * The controller whose views folder holds the partial; null for a shared partial.
   */
  @Nullable
  public RailsController getController() {
    final VirtualFile folder = myFile.getParent();
    return folder != null ? RailsController.fromViewsFolder(myModule, folder.getUrl()) : null;
  }

  /**
   * A partial outside every controller's views folder, rendered by path from any controller.
   */
  public boolean isSharedPartialView() {
    return getController() == null;
  }

  @Override
  @Nullable
  public RailsViewOwner getViewOwner() {
    return getController();
  }

  /**
   * Partials are rendered by other templates, not by an action.
   */
  @Override
  @Nullable
  public RMethod getMethod() {
    return null;
  }
}
