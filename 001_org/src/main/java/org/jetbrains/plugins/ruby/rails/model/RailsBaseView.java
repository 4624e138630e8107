package org.jetbrains.plugins.ruby.rails.model;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * A template file that a view owner renders: a view, layout, partial or mailer template.
 */
public abstract class RailsBaseView extends RailsFileItem {
  /**
   * The template handlers Rails renders views with; the last extension of a view file is one of
   * them ("index.html.erb", "show.json.jbuilder").
   */
  @NonNls private static final String[] TEMPLATE_HANDLERS =
    {"erb", "rhtml", "rxml", "rjs", "builder", "haml", "slim", "jbuilder"};
  @NonNls protected static final char PARTIAL_PREFIX = '_';

  protected RailsBaseView(@NotNull final VirtualFile file, final Module module) {
    super(file, module);
  }

  /**
   * The controller or mailer the template is rendered for; null when there is none.
   */
  @Nullable
  public abstract RailsViewOwner getViewOwner();

  /**
   * The action or mailer method that renders the template; null when none does.
   */
  @Nullable
  public abstract RMethod getMethod();

  public boolean isPartial() {
    return isPartialName(getFile().getName());
  }

  protected static boolean isPartialName(@NotNull final String fileName) {
    return fileName.length() > 0 && fileName.charAt(0) == PARTIAL_PREFIX;
  }

  /**
   * A file (not a folder) whose last extension is a template handler.
   */
  protected static boolean isTemplateFile(@Nullable final VirtualFile file) {
    if (file == null || file.isDirectory()) return false;
    final String extension = file.getExtension();
    for (String handler : TEMPLATE_HANDLERS) {
      if (handler.equals(extension)) return true;
    }
    return false;
  }
}
