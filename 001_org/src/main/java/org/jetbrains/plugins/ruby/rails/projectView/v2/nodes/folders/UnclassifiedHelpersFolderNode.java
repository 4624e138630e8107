/*
 * Top-level node for the Rails helpers root, shown as a partial, unclassified helpers folder. The
 * create factory resolves the helpers directory from the facet's helpers URL before building the
 * node. Children are filtered by UnclassifiedHelpersSubFolderNode, which hides helpers bound to a
 * controller. This class only fixes the label, icon, location string and sort position.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class UnclassifiedHelpersFolderNode extends UnclassifiedHelpersSubFolderNode {
  /**
   * Read once from the message bundle. It is used as the name for any directory this node shows.
   */
  private static final String partialPresentableName =
      RBundle.message("rails.project.module.view.nodes.helpers.partial.presentable");

  /**
   * Returns null when the helpers root cannot be found, so callers must check the result before
   * adding the node.
   */
  @Nullable
  public static UnclassifiedHelpersFolderNode create(@NotNull Module module,
                                                     ViewSettings settings) {
    final VirtualFile helpersRoot = findHelpersRoot(module);
    if (helpersRoot == null) {
      return null;
    }
    return new UnclassifiedHelpersFolderNode(module, helpersRoot, settings);
  }

  private static VirtualFile findHelpersRoot(Module module) {
    final String helpersUrl = getHelpersRootDirUrl(module);
    // Resolved through the virtual file system. A directory missing from it gives null, which the
    // assert rejects.
    final VirtualFile helpersDir = VirtualFileManager.getInstance().findFileByUrl(helpersUrl);
    assert helpersDir != null;
    return helpersDir;
  }

  /**
   * Protected, so outside code builds instances through create.
   */
  protected UnclassifiedHelpersFolderNode(@NotNull Module module,
                                          @NotNull VirtualFile helpersRootDir,
                                          ViewSettings settings) {
    super(module, helpersRootDir, settings);
  }

  @Override
  @NotNull
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    // The directory argument is ignored. The inherited test presentation therefore yields
    // "Helpers[partial]: " followed by this label.
    return partialPresentableName;
  }

  @Override
  protected void updateImpl(PresentationData data) {
    // The superclass presentation is applied first, then the icon and location string are
    // overridden.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.ProjectView.Incomplete_closed);
    data.setLocationString(RailsModuleNode.UNCLASSIFIED_TITLE);
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    // Sort key that places this node among the other Rails folder nodes.
    return RailsNodeDescriptor.SortInfo.HELPERS_PARTIAL_FOLDER;
  }
}
