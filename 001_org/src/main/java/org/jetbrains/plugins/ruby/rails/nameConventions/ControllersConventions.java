package org.jetbrains.plugins.ruby.rails.nameConventions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * How Rails names controllers: class UsersController in app/controllers/users_controller.rb, its
 * views in app/views/users.
 */
public class ControllersConventions {
  @NonNls public static final String CONTROLLER_CLASS_SUFFIX = "Controller";
  @NonNls public static final String CONTROLLER_FILE_SUFFIX = "_controller";
  @NonNls public static final String APPLICATION_CONTROLLER_FILE = "application_controller.rb";
  @NonNls private static final String RB_EXTENSION = ".rb";

  private ControllersConventions() {
  }

  /**
   * "UsersController" gives "users", "AdminUsersController" "admin_users"; null for a class name
   * that does not end with "Controller" or is nothing else.
   */
  @Nullable
  public static String getControllerNameByClassName(@Nullable final String className) {
    if (className == null || !className.endsWith(CONTROLLER_CLASS_SUFFIX) || className.length() == CONTROLLER_CLASS_SUFFIX.length()) {
      return null;
    }
    return NamingConventions.toUnderscoreCase(className.substring(0, className.length() - CONTROLLER_CLASS_SUFFIX.length()));
  }

  /**
   * "users" gives "UsersController"; null for an empty name.
   */
  @Nullable
  public static String getControllerClassName(@Nullable final String controllerName) {
    if (controllerName == null || controllerName.length() == 0) return null;
    return NamingConventions.toCamelCase(controllerName) + CONTROLLER_CLASS_SUFFIX;
  }

  /**
   * "UsersController" gives "users_controller".
   */
  @NotNull
  public static String getControllerFileNameWithoutExtension(@NotNull final String controllerClassName, @Nullable final Module module) {
    return NamingConventions.toUnderscoreCase(controllerClassName);
  }

  /**
   * "UsersController" gives "users_controller.rb".
   */
  @NotNull
  public static String getControllerFileName(@NotNull final String controllerClassName, @Nullable final Module module) {
    return getControllerFileNameWithoutExtension(controllerClassName, module) + RB_EXTENSION;
  }

  /**
   * The controller name of a controller file: "users_controller.rb" gives "users"; null for any
   * other file name.
   */
  @Nullable
  public static String getControllerNameByFileName(@NotNull final String fileName) {
    final String suffix = CONTROLLER_FILE_SUFFIX + RB_EXTENSION;
    if (!fileName.endsWith(suffix) || fileName.length() == suffix.length()) return null;
    return fileName.substring(0, fileName.length() - suffix.length());
  }

  /**
   * True for app/controllers/application_controller.rb of the module's Rails application only.
   */
  public static boolean isApplicationControllerFile(@NotNull final VirtualFile file, @NotNull final Module module) {
    final VirtualFile parent = file.getParent();
    return APPLICATION_CONTROLLER_FILE.equals(file.getName()) && parent != null &&
           "".equals(getRelativePathOfControllerFolder(parent.getUrl(), module));
  }

  /**
   * The path of a folder under the controllers folder, e.g. "admin"; "" for the controllers
   * folder itself, null for a folder outside it or a module without Rails support.
   */
  @Nullable
  public static String getRelativePathOfControllerFolder(@NotNull final String folderUrl, @NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) return null;
    final String controllersRootUrl = paths.getControllerRootURL();
    if (folderUrl.equals(controllersRootUrl)) return "";
    return folderUrl.startsWith(controllersRootUrl + "/") ? folderUrl.substring(controllersRootUrl.length() + 1) : null;
  }
}
