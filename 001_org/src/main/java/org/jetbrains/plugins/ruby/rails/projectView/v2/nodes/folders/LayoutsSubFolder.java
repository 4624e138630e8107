/*
 * Builds folder nodes for the layouts directory tree. Every node passes the layouts root URL as
 * its location root mark. Children of the same type are created for subdirectories. Files that
 * resolve to a Rails layout become layout nodes, and any other file gets the base file node.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsLayout;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.FileNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.LayoutNode;

public class LayoutsSubFolder extends FolderSubFolderNode {

  public LayoutsSubFolder(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    // The root URL serves as the location root mark, so each node in this subtree carries the same
    // mark regardless of depth.
    super(module, directory, getLayoutsRootDirUrl(module), settings);
  }

  public static String getLayoutsRootDirUrl(final Module module) {
    // The module must have Rails application paths configured; the assert rejects a null
    // configuration.
    final StandardRailsPaths configuration = RailsFacetUtil.getRailsAppPaths(module);
    assert configuration != null;
    return configuration.getLayoutsRootURL();
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    return new LayoutsSubFolder(module, directory, getSettings());
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    VirtualFile file = getVirtualFile();
    assert file != null;
    // The test label is "Layouts: " followed by the folder's presentable name.
    return "Layouts: " + getFolderPresentableName(file);
  }

  @Override
  protected FileNode createFileNode(VirtualFile file) {
    // fromFile returns null for files that are not layouts; those fall back to the base file node
    // below.
    final RailsLayout layout = RailsLayout.fromFile(file, getModule());
    if (layout != null) {
      return new LayoutNode(getModule(), layout, getSettings());
    }
    return super.createFileNode(file);

  }
}
