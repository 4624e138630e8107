/*
 * Represents a module's public directory in the Rails project view, finding the directory through
 * the module's Rails app paths while the node is being constructed. There is no nullable factory:
 * the constructor expects the directory to exist, which only assertions enforce. The tree shows a
 * fixed localized label and a closed-folder icon. The test presentation instead prefixes the
 * folder's presentable name with "Public: ".
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * There is at most one public folder per module. It corresponds
 * to '/public' dir
 */
public class PublicFolderNode extends FolderNode {

  public PublicFolderNode(@NotNull Module module, ViewSettings settings) {
    // The root must be computed by a static helper, because nothing can run before the super call.
    super(module, findPublicRoot(module), settings);

  }

  private static VirtualFile findPublicRoot(final Module module) {
    final String publicFolderURL = resolvePublicRootUrl(module);
    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    final VirtualFile virtualFile = virtualFileManager.findFileByUrl(publicFolderURL);
    // With assertions disabled, a public URL that finds no file passes null on to the superclass.
    assert virtualFile != null;

    return virtualFile;

  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.PUBLIC_FOLDER;
  }

  private static String resolvePublicRootUrl(Module module) {
    final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert railsAppPaths != null;
    return railsAppPaths.getPublicRootURL();
  }

  private static final String presentableText = RBundle.message("rails.project.module.view.nodes.public.presentable");

  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile virtualFile = getVirtualFile();
    assert virtualFile != null;
    // Unlike the fixed tree label, this string changes with the actual folder name, so tests can
    // see which directory was resolved.
    return "Public: " + getFolderPresentableName(virtualFile);
  }

  protected void updateImpl(PresentationData presentation) {
    presentation.setPresentableText(presentableText);
    presentation.setIcon(RailsIcons.RAILS_PUBLIC_FOLDER_CLOSED);
  }
}
