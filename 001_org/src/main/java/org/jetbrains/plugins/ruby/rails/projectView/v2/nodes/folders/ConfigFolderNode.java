/*
 * Shows the config folder of the module's Rails application as a top folder node, marked with its
 * URL the way FolderNode does it, and sorts it in the config group.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * Node for the Rails application's config folder. The module must have Rails paths and the
 * folder must exist.
 */
public class ConfigFolderNode extends FolderNode {
  public ConfigFolderNode(@NotNull Module module, ViewSettings settings) {
    super(module, findConfigRoot(module), settings);
  }

  private static VirtualFile findConfigRoot(final Module module) {
    // The module must have Rails paths, and the config URL must resolve to an existing file; the
    // asserts fail otherwise. The helper is static because the lookup has to finish before the
    // super call.
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    final VirtualFile configRoot = VirtualFileManager.getInstance().findFileByUrl(paths.getConfigRootURL());
    assert configRoot != null;
    return configRoot;
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile configRoot = getVirtualFile();
    // The value is the config root set in the constructor; the assert fails when the node has no
    // file.
    assert configRoot != null;
    return "Config: " + getFolderPresentableName(configRoot);
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CONFIG_FOLDER;
  }
}
