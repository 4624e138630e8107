/*
 * Lists the leftover contents of the Rails db folder, the items no more specific node claims. The
 * migrations directory and the schema.rb and seeds.rb files are dropped, and every other child
 * goes through the normal FolderSubFolderNode handling. The constructor needs the module's Rails
 * facet paths, both to locate the db folder and to capture the migrations URL used for filtering.
 * The node is shown with a minor incomplete icon and the unclassified location string.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsModuleNode;

public class UnclassifiedDBFolderNode extends FolderSubFolderNode {
  /**
   * Set once in the constructor and compared by exact string equality against each child directory
   * URL.
   */
  private final String migrationsRootUrl;

  public UnclassifiedDBFolderNode(@NotNull Module module, ViewSettings settings) {
    super(module, UnclassifiedDBFolderNode.findDbFolder(module), buildDbFolderUrl(module), settings);
    // Requires a configured Rails facet. The same paths object is fetched again inside the static
    // helpers.
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    migrationsRootUrl = paths.getMigrationsRootURL();
  }

  @Override
  protected void processDirectory(List<AbstractTreeNode> children, VirtualFile directory) {
    // Only a directory whose URL string equals the migrations root is skipped, so an unrelated
    // directory named migrations elsewhere is still listed.
    if (directory.getUrl().equals(migrationsRootUrl)) {
      return;
    }
    super.processDirectory(children, directory);
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> children, VirtualFile file) {
    // schema.rb is matched case-sensitively and seeds.rb in any case. For example, "Seeds.RB" is
    // hidden, while "Schema.rb" is still listed.
    if (file.getName().equals("schema.rb") || file.getName().equalsIgnoreCase("seeds.rb")) {
      return;
    }
    super.processNotDirectoryFile(children, file);
  }

  @Override
  protected void updateImpl(PresentationData data) {
    // The superclass runs first, so this icon and location string override whatever it set.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.ProjectView.Incomplete_minor_closed);
    data.setLocationString(RailsModuleNode.UNCLASSIFIED_TITLE);
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile virtualFile = getVirtualFile();
    assert virtualFile != null;
    // For example, a db folder named "db" yields "DB[partial]: " followed by its presentable name.
    return "DB[partial]: " + getFolderPresentableName(virtualFile);
  }

  private static VirtualFile findDbFolder(final Module module) {
    final String dbUrl = buildDbFolderUrl(module);
    // The URL is resolved through the virtual file system, which yields null if the folder is not
    // known there. The assert guards against that.
    final VirtualFile dbFolder = VirtualFileManager.getInstance().findFileByUrl(dbUrl);
    assert dbFolder != null;
    return dbFolder;
  }

  private static String buildDbFolderUrl(Module module) {
    final StandardRailsPaths paths = RailsFacetUtil.getRailsAppPaths(module);
    assert paths != null;
    // The db URL is derived from the app home directory URL rather than read from the paths
    // object.
    return StandardRailsPaths.buildDBFolderUrl(RailsFacetUtil.getRailsAppHomeDirPathUrl(module));
  }
}
