package org.jetbrains.plugins.ruby.rails.nameConventions;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.utils.NamingConventions;

/**
 * How Rails names helpers: module UsersHelper in app/helpers/users_helper.rb, the helper of the
 * users controller.
 */
public class HelpersConventions {
  @NonNls public static final String HELPER_MODULE_SUFFIX = "Helper";
  @NonNls public static final String HELPER_FILE_SUFFIX = "_helper";
  @NonNls private static final String RB_EXTENSION = ".rb";

  private HelpersConventions() {
  }

  /**
   * "users" gives "UsersHelper".
   */
  @NotNull
  public static String getHelperModuleNameByHelperName(@NotNull final String helperName) {
    return NamingConventions.toCamelCase(helperName) + HELPER_MODULE_SUFFIX;
  }

  /**
   * "users" gives "users_helper".
   */
  @NotNull
  public static String getHelperFileNameWithoutExtensionByHelperName(@NotNull final String helperName) {
    return NamingConventions.toUnderscoreCase(helperName) + HELPER_FILE_SUFFIX;
  }

  /**
   * "UsersHelper" gives "users_helper.rb".
   */
  @NotNull
  public static String getHelperFileNameByHelperModuleName(@NotNull final String helperModuleName) {
    return NamingConventions.toUnderscoreCase(helperModuleName) + RB_EXTENSION;
  }

  /**
   * "UsersHelper" gives "users"; null for a module name that does not end with "Helper".
   */
  @Nullable
  public static String getHelperNameByModuleName(@Nullable final String moduleName) {
    if (moduleName == null || !moduleName.endsWith(HELPER_MODULE_SUFFIX) || moduleName.length() == HELPER_MODULE_SUFFIX.length()) {
      return null;
    }
    return NamingConventions.toUnderscoreCase(moduleName.substring(0, moduleName.length() - HELPER_MODULE_SUFFIX.length()));
  }

  /**
   * The qualified name of the helper in a file: "admin/users" for admin/users_helper.rb under the
   * helpers folder; null for a file name without "_helper.rb" or a folder outside the helpers
   * folder.
   */
  @Nullable
  public static String getHelperQualifiedName(@NotNull final String folderUrl, @NotNull final String helpersRootUrl,
                                              @NotNull final String fileName) {
    final String suffix = HELPER_FILE_SUFFIX + RB_EXTENSION;
    if (!fileName.endsWith(suffix) || fileName.length() == suffix.length()) return null;
    final String name = fileName.substring(0, fileName.length() - suffix.length());
    if (folderUrl.equals(helpersRootUrl)) return name;
    return folderUrl.startsWith(helpersRootUrl + "/") ? folderUrl.substring(helpersRootUrl.length() + 1) + "/" + name : null;
  }

  /**
   * The path of a folder under the helpers folder, e.g. "admin"; "" for the helpers folder itself,
   * null for a folder outside it or a module without Rails support.
   */
  @Nullable
  public static String getRelativePathOfHelperFolder(@NotNull final String folderUrl, @NotNull final Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    if (paths == null) return null;
    final String helpersRootUrl = paths.getHelpersRootURL();
    if (folderUrl.equals(helpersRootUrl)) return "";
    return folderUrl.startsWith(helpersRootUrl + "/") ? folderUrl.substring(helpersRootUrl.length() + 1) : null;
  }

  /**
   * A "*_helper.rb" file anywhere under the helpers folder of the module's Rails application.
   */
  public static boolean isHelperFile(@Nullable final PsiFile file, @NotNull final Module module) {
    final VirtualFile virtualFile = file != null ? file.getVirtualFile() : null;
    return virtualFile != null && isHelperFile(virtualFile, module);
  }

  public static boolean isHelperFile(@NotNull final VirtualFile file, @NotNull final Module module) {
    final VirtualFile parent = file.getParent();
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    return parent != null && paths != null && getHelperQualifiedName(parent.getUrl(), paths.getHelpersRootURL(), file.getName()) != null;
  }

  /**
   * A module named "...Helper" declared in a helper file of the module's Rails application.
   */
  public static boolean isHelperModule(@NotNull final RModule rModule, @NotNull final Module module) {
    return getHelperNameByModuleName(rModule.getName()) != null && isHelperFile(rModule.getContainingFile(), module);
  }
}
