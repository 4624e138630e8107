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
 * A template under app/views/layouts; app/views/layouts/users.html.erb is the layout of the users
 * controller, application.html.erb that of every controller without its own.
 */
public class RailsLayout extends RailsLayoutOrView {
  protected RailsLayout(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  @Nullable
  public static RailsLayout fromFile(@Nullable final PsiFile file) {
    final VirtualFile virtualFile = getOriginalVirtualFile(file);
    return virtualFile != null ? fromFile(virtualFile, ModuleUtilCore.findModuleForPsiElement(file)) : null;
  }

  /**
   * Null unless the file is a template under the layouts folder of the module's Rails
   * application.
   */
  @Nullable
  public static RailsLayout fromFile(@NotNull final VirtualFile file, @Nullable final Module module) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile layoutsRoot = app != null ? app.getLayoutsRoot() : null;
    if (layoutsRoot == null || !isTemplateFile(file) || !VfsUtilCore.isAncestor(layoutsRoot, file, true)) return null;
    return new RailsLayout(file, module);
  }

  /**
   * The controller the layout is named after: layouts/admin/users.html.erb gives the admin/users
   * controller.
   */
  @Nullable
  public RailsController getController() {
    final VirtualFile layoutsRoot = getApp().getLayoutsRoot();
    final VirtualFile folder = myFile.getParent();
    if (layoutsRoot == null || folder == null) return null;
    final String path = VfsUtilCore.getRelativePath(folder, layoutsRoot, '/');
    if (path == null) return null;
    return RailsController.fromQualifiedName(myModule, path.length() == 0 ? getName() : path + '/' + getName());
  }

  @Override
  @Nullable
  public RailsViewOwner getViewOwner() {
    return getController();
  }

  /**
   * No action renders a layout.
   */
  @Override
  @Nullable
  public RMethod getMethod() {
    return null;
  }
}
