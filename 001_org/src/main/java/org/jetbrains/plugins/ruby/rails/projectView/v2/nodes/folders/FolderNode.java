package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;

/**
 * A top folder of a Rails application (lib, log, public, vendor...): it is the root of its own
 * subtree, marked with its URL.
 */
public class FolderNode extends FolderSubFolderNode {
  public FolderNode(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings viewSettings) {
    super(module, directory, directory.getUrl(), viewSettings);
  }

  /**
   * @return the standard asset folders of the module's Rails application that exist: app/assets,
   *         lib/assets and vendor/assets
   */
  @NotNull
  protected Set<VirtualFile> getRailsAssetsRoots() {
    final Set<VirtualFile> roots = new HashSet<VirtualFile>();
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(getModule());
    if (paths != null) {
      for (String url : new String[]{paths.getAppAssetsRootURL(), paths.getLibsRootURL() + "/assets", paths.getVendorRootURL() + "/assets"}) {
        final VirtualFile root = VirtualFileManager.getInstance().findFileByUrl(url);
        if (root != null) {
          roots.add(root);
        }
      }
    }
    return roots;
  }
}
