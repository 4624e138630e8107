/*
 * Recognises a template file that belongs to a mailer: a template-handler file whose folder under
 * the views root matches the path of a mailer file. Only the file and module are held. findMailer
 * looks the mailer up again on each call to fromFile, getViewOwner and getMethod, trying the
 * mailers folder before the models folder.
 */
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
 * A template of a mailer: app/views/user_mailer/welcome.text.erb is rendered by the welcome
 * method of UserMailer.
 */
public class RailsMailerTemplate extends RailsBaseView {
  /**
   * Does no mailer check itself; fromFile is the factory that checks.
   */
  RailsMailerTemplate(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  @Nullable
  public static RailsMailerTemplate fromFile(@Nullable final PsiFile file) {
    final VirtualFile virtualFile = getOriginalVirtualFile(file);
    final Module module = file != null ? ModuleUtilCore.findModuleForPsiElement(file) : null;
    // The cheap template-extension test runs before the mailer lookup.
    if (virtualFile == null || module == null || !isTemplateFile(virtualFile)) return null;
    return findMailer(virtualFile, module) != null ? new RailsMailerTemplate(virtualFile, module) : null;
  }

  /**
   * The mailer whose templates folder holds the file: views/admin/user_mailer gives
   * admin/user_mailer.rb under the mailers or the models folder.
   */
  @Nullable
  private static RailsMailer findMailer(@NotNull final VirtualFile file, @NotNull final Module module) {
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile viewsRoot = app != null ? app.getViewsRoot() : null;
    final VirtualFile folder = file.getParent();
    // The folder must lie strictly below the views root, so a template placed directly in the
    // views folder has no mailer.
    if (viewsRoot == null || folder == null || !VfsUtilCore.isAncestor(viewsRoot, folder, true)) return null;
    // For views/admin/user_mailer/welcome.text.erb the folder gives "admin/user_mailer", so this
    // yields "admin/user_mailer.rb".
    final String mailerPath = VfsUtilCore.getRelativePath(folder, viewsRoot, '/') + ".rb";
    // A mailer in the mailers folder wins over one at the same path in the models folder; a
    // missing root is skipped.
    for (VirtualFile root : new VirtualFile[]{app.getMailersRoot(), app.getModelsRoot()}) {
      final RailsMailer mailer = root != null ? RailsMailer.fromFile(module, root.findFileByRelativePath(mailerPath)) : null;
      if (mailer != null) return mailer;
    }
    return null;
  }

  @Override
  @Nullable
  public RailsViewOwner getViewOwner() {
    return findMailer(myFile, myModule);
  }

  /**
   * The mailer method named as the template.
   */
  @Override
  @Nullable
  public RMethod getMethod() {
    final RailsMailer mailer = findMailer(myFile, myModule);
    // Null when there is no mailer or it has no own method of that name.
    return mailer != null ? mailer.findOwnMethod(getName()) : null;
  }
}
