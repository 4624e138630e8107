/*
 * Shows the app/assets folder node. Its children are not the folder's own contents. Instead there
 * is one AssetsRootFolderNode for each Sprockets load-path root of the module's Rails application.
 * The roots and their descriptors come from that application's load path manager. A root is
 * skipped when it is invalid, when it is not a directory, or when it has no descriptor.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketAssetsLoadPathManager;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * The "assets" node of a Rails application, over its app/assets folder: every folder of the
 * Sprockets load path (the application's, lib's, vendor's and the gems'), each as its own node.
 */
public class AssetsTopLevelFolderNode extends FolderSubFolderNode {
  public AssetsTopLevelFolderNode(@NotNull Module module, @NotNull VirtualFile appAssetsRoot, ViewSettings settings) {
    // The folder's URL serves as its subtree mark.
    super(module, appAssetsRoot, appAssetsRoot.getUrl(), settings);
  }

  @Override
  @Nullable
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    final RailsApp app = RailsApp.fromModule(getModule());
    if (app == null) {
      // A module with no Rails application lists no children.
      return null;
    }
    final SprocketAssetsLoadPathManager manager = SprocketAssetsLoadPathManager.getInstance(app);
    final List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();
    for (VirtualFile root : manager.getAssetsRoots()) {
      final LoadPathDescriptor descriptor = manager.getDescriptor(root);
      // isValid is checked before isDirectory, so deleted roots are dropped first; roots without a
      // descriptor are dropped too, since a node needs one.
      if (root.isValid() && root.isDirectory() && descriptor != null) {
        children.add(new AssetsRootFolderNode(getModule(), descriptor, getSettings()));
      }
    }
    // An empty result becomes null, the same answer as when there is no application.
    return children.isEmpty() ? null : children;
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return "Assets";
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.ASSETS_FOLDER;
  }
}
