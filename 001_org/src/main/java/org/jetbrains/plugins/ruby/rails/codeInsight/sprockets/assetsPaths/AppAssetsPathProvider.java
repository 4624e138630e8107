/*
 * Builds the application's own part of the Sprockets load path for a module. getAssetsRoots
 * collects app/assets, lib/assets and vendor/assets where they exist as folders. getLoadPath then
 * keeps the child folders of each root that fit the asked group, tagging each descriptor with that
 * group.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsConstants;

/**
 * The load path the application itself gives: the folders of app/assets, lib/assets and
 * vendor/assets. Those named as an assets group hold assets of that kind, the others of any kind.
 */
public class AppAssetsPathProvider implements SprocketAssetsPathProvider {
  @NonNls private static final String ASSETS = "assets";

  @Override
  @NotNull
  public List<LoadPathDescriptor> getLoadPath(@NotNull final Module module, @Nullable final String group) {
    final List<LoadPathDescriptor> result = new ArrayList<LoadPathDescriptor>();
    for (VirtualFile root : getAssetsRoots(module)) {
      for (VirtualFile folder : root.getChildren()) {
        if (!folder.isDirectory()) continue;
        final boolean groupFolder = SprocketsConstants.isMatchesAssetsGroup(folder.getName());
        // With a group, only the folder of exactly that name qualifies (javascripts for
        // "javascripts"); with null, only folders not named as any group qualify, such as fonts,
        // and their descriptors carry a null type.
        if (group == null ? !groupFolder : group.equals(folder.getName())) {
          result.add(new LoadPathDescriptor(folder, group));
        }
      }
    }
    return result;
  }

  /**
   * app/assets, lib/assets and vendor/assets, those that exist.
   */
  @NotNull
  private static List<VirtualFile> getAssetsRoots(@NotNull final Module module) {
    final List<VirtualFile> roots = new ArrayList<VirtualFile>();
    // Roots are added in the order app, lib, vendor, which is also the order of the returned load
    // path.
    addIfNotNull(roots, RailsUtil.getAssetsRoot(module));
    final VirtualFile libsRoot = RailsUtil.getLibsRoot(module);
    addIfNotNull(roots, libsRoot != null ? libsRoot.findChild(ASSETS) : null);
    final VirtualFile vendorRoot = RailsUtil.getVendorRoot(module);
    addIfNotNull(roots, vendorRoot != null ? vendorRoot.findChild(ASSETS) : null);
    return roots;
  }

  private static void addIfNotNull(@NotNull final List<VirtualFile> roots, @Nullable final VirtualFile root) {
    // A null root or a plain file named assets is skipped.
    if (root != null && root.isDirectory()) roots.add(root);
  }
}
