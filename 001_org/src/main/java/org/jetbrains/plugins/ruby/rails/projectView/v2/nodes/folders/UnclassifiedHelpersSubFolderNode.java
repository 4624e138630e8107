/*
 * Folder node for a helpers directory that lists only helper files not matched to a controller,
 * along with its subfolders. Subdirectories are built through createFolderNode, so the same
 * filtering applies at every depth. Each level is handed the helpers root URL, not its own
 * directory URL.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class UnclassifiedHelpersSubFolderNode extends FolderSubFolderNode {
  public UnclassifiedHelpersSubFolderNode(@NotNull Module module,
                                          @NotNull VirtualFile directory,
                                          ViewSettings settings) {
    // The base URL is always the helpers root, even when the directory is nested several levels
    // down.
    super(module, directory, getHelpersRootDirUrl(module), settings);
  }

  /**
   * Shared with UnclassifiedHelpersFolderNode to locate the root. It requires a Rails facet, which
   * the assert enforces.
   */
  public static String getHelpersRootDirUrl(Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    return paths.getHelpersRootURL();
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile virtualFile = getVirtualFile();
    assert virtualFile != null;
    // The label comes from getFolderPresentableName, so subclasses that override it change this
    // text as well.
    return "Helpers[partial]: " + getFolderPresentableName(virtualFile);
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> children, VirtualFile file) {
    // A file is hidden only when it resolves to a helper with a controller. Non-helper files, and
    // helpers without a controller, fall through to the normal handling.
    final RailsHelper helper = RailsHelper.fromFile(getModule(), file);
    if (helper != null && helper.getController() != null) {
      return;
    }
    super.processNotDirectoryFile(children, file);
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    // Nested directories reuse this node's view settings and keep the same filtering.
    return new UnclassifiedHelpersSubFolderNode(module, directory, getSettings());
  }
}
