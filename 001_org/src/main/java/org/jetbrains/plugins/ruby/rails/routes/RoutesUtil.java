/*
 * Tells whether a file is a Rails routes file from its name and folder names alone, without
 * reading it. The two forms are config/routes.rb, or any .rb file directly inside a routes folder
 * within a config folder.
 */
package org.jetbrains.plugins.ruby.rails.routes;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * The routes file of a Rails application: config/routes.rb, and the files Rails 4 draws from
 * config/routes/*.rb.
 */
public class RoutesUtil {
  @NonNls public static final String ROUTES_FILE_NAME = "routes.rb";
  @NonNls private static final String ROUTES_FOLDER_NAME = "routes";
  @NonNls private static final String CONFIG_FOLDER_NAME = "config";

  private RoutesUtil() {
  }

  public static boolean isInRoutesFile(@NotNull final VirtualFile file) {
    final VirtualFile parent = file.getParent();
    // A file with no parent, a folder, or a non-Ruby file matches neither form.
    if (parent == null || file.isDirectory() || !file.getName().endsWith(".rb")) return false;
    if (ROUTES_FILE_NAME.equals(file.getName()) && CONFIG_FOLDER_NAME.equals(parent.getName())) return true;
    final VirtualFile grandParent = parent.getParent();
    // config/routes/admin.rb passes, while routes/admin.rb with no config grandparent fails.
    return ROUTES_FOLDER_NAME.equals(parent.getName()) && grandParent != null && CONFIG_FOLDER_NAME.equals(grandParent.getName());
  }
}
