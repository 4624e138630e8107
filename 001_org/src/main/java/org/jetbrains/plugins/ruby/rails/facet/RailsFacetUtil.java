package org.jetbrains.plugins.ruby.rails.facet;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;

/**
 * Answers questions about a module's Rails facet: whether it has one and where its application
 * lives.
 */
public class RailsFacetUtil {
  private RailsFacetUtil() {
  }

  public static boolean hasRailsSupport(@NotNull final Module module) {
    return BaseRailsFacet.getInstance(module) != null;
  }

  /**
   * Null for a module without a Rails facet.
   */
  @Nullable
  public static StandardRailsPaths getRailsAppPaths(@NotNull final Module module) {
    final BaseRailsFacet facet = BaseRailsFacet.getInstance(module);
    return facet != null ? facet.getConfiguration().getPaths() : null;
  }

  @Nullable
  public static String getRailsAppHomeDirPathUrl(@NotNull final Module module) {
    final StandardRailsPaths paths = getRailsAppPaths(module);
    return paths != null ? paths.getRailsApplicationHomeURL() : null;
  }

  @Nullable
  public static String getRailsAppHomeDirPath(@NotNull final Module module) {
    final String url = getRailsAppHomeDirPathUrl(module);
    return url != null ? VfsUtilCore.urlToPath(url) : null;
  }

  /**
   * Null also when the home folder does not exist.
   */
  @Nullable
  public static VirtualFile getRailsAppHomeDir(@NotNull final Module module) {
    final String url = getRailsAppHomeDirPathUrl(module);
    return url != null ? VirtualFileManager.getInstance().findFileByUrl(url) : null;
  }
}
