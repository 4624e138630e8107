package org.jetbrains.plugins.ruby.rails.nameConventions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;

/**
 * How Rails names views and layouts: app/views/CONTROLLER/ACTION.FORMAT.HANDLER, partials with a
 * leading underscore.
 */
public class ViewsConventions {
  private static final char PARTIAL_PREFIX = '_';

  private ViewsConventions() {
  }

  /**
   * The name of a view, layout or template without its format and handler extensions:
   * "index.html.erb" gives "index", "_form.html.erb" gives "_form".
   */
  @NotNull
  public static String getViewOrLayoutNameByFileName(@NotNull final String fileName) {
    final int dot = fileName.indexOf('.');
    return dot >= 0 ? fileName.substring(0, dot) : fileName;
  }

  /**
   * The name the view is rendered by: its action's name, or a partial's name without the
   * underscore ("_form.html.erb" is rendered as "form"); null for a file with no name.
   */
  @Nullable
  public static String getActionMethodNameByView(@NotNull final VirtualFile view) {
    String name = getViewOrLayoutNameByFileName(view.getName());
    if (name.length() > 0 && name.charAt(0) == PARTIAL_PREFIX) {
      name = name.substring(1);
    }
    return name.length() > 0 ? name : null;
  }

  /**
   * The path of a folder under the module's views folder, e.g. "admin/users"; "" for the views
   * folder itself, null for a folder outside it or a module without Rails support.
   */
  @Nullable
  public static String getRelativePathOfViewsFolder(@NotNull final String folderUrl, @NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) return null;
    final String viewsRootUrl = paths.getViewsRootURL();
    if (folderUrl.equals(viewsRootUrl)) return "";
    return folderUrl.startsWith(viewsRootUrl + "/") ? folderUrl.substring(viewsRootUrl.length() + 1) : null;
  }
}
