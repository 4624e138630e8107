/*
 * Static helpers that compute Rails load-path roots for a module, used by the implicit-require
 * provider. The outer path is the vendor root plus libs subdirectories found among the children of
 * the edge Rails, plugins and vendor roots. The default path lists the standard Rails roots that
 * exist, but only when the module has a RailsApp. The implicit path collects relative directories
 * under the libs, app and config roots without recursion. suppressFileCacheInvalidation decides,
 * from an element's containing file, whether cache invalidation is skipped.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class RailsRequireUtil {
  private RailsRequireUtil() {
  }

  public static List<VirtualFile> getRailsOuterLoadPath(@NotNull Module module) {
    List<VirtualFile> res = new ArrayList<VirtualFile>();
    // The vendor root goes in before its libs subdirectories, which are added at the end of this
    // method.
    ContainerUtil.addIfNotNull(res, RailsUtil.getVendorRoot(module));
    addAdditionalLoadPathLibsRoots(res, RailsUtil.getEdgeRailsRoot(module));
    addAdditionalLoadPathLibsRoots(res, RailsUtil.getPluginsRoot(module));
    addAdditionalLoadPathLibsRoots(res, RailsUtil.getVendorRoot(module));
    return res;
  }

  public static List<VirtualFile> getRailsDefaultLoadPath(@NotNull Module module) {
    List<VirtualFile> res = new ArrayList<VirtualFile>();

    RailsApp app = RailsApp.fromModule(module);
    // Without a RailsApp the list stays empty even if RailsUtil could resolve some roots.
    if (app != null) {
      ContainerUtil.addIfNotNull(res, RailsUtil.getTestsStdUnitRoot(module));
      ContainerUtil.addIfNotNull(res, RailsUtil.getTestMockEnvironmentRoot(module));
      ContainerUtil.addIfNotNull(res, RailsUtil.getAppRoot(module));
      ContainerUtil.addIfNotNull(res, RailsUtil.getServicesRoot(module));
      ContainerUtil.addIfNotNull(res, RailsUtil.getApisRoot(module));
      ContainerUtil.addIfNotNull(res, RailsUtil.getConfigRoot(module));
      ContainerUtil.addIfNotNull(res, RailsUtil.getLibsRoot(module));
      // No duplicate check is done, so this root may repeat one already added; callers that need
      // unique entries must filter.
      ContainerUtil.addIfNotNull(res, app.getAppRoot());
    }
    return res;
  }

  public static List<VirtualFile> getRailsImplicitLoadPath(@NotNull Module module) {
    List<VirtualFile> res = new ArrayList<VirtualFile>();
    final RailsApp app = RailsApp.fromModule(module);
    // The no-app case returns an immutable empty list, while the normal path returns a mutable
    // ArrayList.
    if (app == null) return Collections.emptyList();
    addRelativeDirsUnderRoot(res, RailsUtil.getLibsRoot(module), false);
    addRelativeDirsUnderRoot(res, app.getAppRoot(), false);
    addRelativeDirsUnderRoot(res, app.getConfigRoot(), false);
    return res;
  }

  private static void addRelativeDirsUnderRoot(@NotNull final Collection<VirtualFile> list, @Nullable VirtualFile root, boolean recursive) {
    if (root != null) {
      // Null entries from the scanner are skipped, so the list holds only resolved files.
      for (VirtualFile dir : (RubyVirtualFileScanner.getRelativeFilesUnderRoot(root, recursive, false, true))) {
        ContainerUtil.addIfNotNull(list, dir);
      }
    }
  }

  private static void addAdditionalLoadPathLibsRoots(@NotNull List<VirtualFile> res, @Nullable VirtualFile root) {
    if (root != null) {
      // Only the direct children of the root are handed to the scanner, so deeper libs directories
      // are not searched here.
      for (VirtualFile libsRoot : RubyVirtualFileScanner.findLibsSubDirectories(root.getChildren())) {
        ContainerUtil.addIfNotNull(res, libsRoot);
      }
    }
  }

  public static boolean suppressFileCacheInvalidation(@Nullable PsiElement element, @Nullable Module module) {
    // Directories never suppress invalidation.
    if (element instanceof PsiDirectory) return false;
    final PsiFile file = element != null ? element.getContainingFile() : null;
    // A null element gives a null file, so it returns true just like a non-Ruby file.
    if (!(file instanceof RFile)) return true;
    final RailsApp app = RailsApp.fromModule(module);
    final VirtualFile root = app != null ? app.getAppRoot() : null;
    final VirtualFile virtualFile = file.getVirtualFile();
    // The non-strict check counts the app root itself, so only a Ruby file at or below the app
    // root suppresses invalidation, and a module without a RailsApp never does.
    return root != null &&
           virtualFile != null &&
           VfsUtilCore.isAncestor(root, virtualFile, false);
  }
}
