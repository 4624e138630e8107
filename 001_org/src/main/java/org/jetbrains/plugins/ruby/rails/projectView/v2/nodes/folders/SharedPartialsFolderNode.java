/*
 * Represents a module's default shared partials directory in the Rails project view. The directory
 * is located through the module's Rails app paths during construction and handed to the sub-folder
 * superclass. The constructor has no null path, and assertions alone check that both the app paths
 * and the directory exist. The tree and test presentations both use one localized label, and the
 * tree shows a closed partials icon.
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

public class SharedPartialsFolderNode extends  SharedPartialsSubFolderNode{

  public SharedPartialsFolderNode(Module module, ViewSettings settings) {
    // The root is resolved by a static helper because it must be known before the super call.
    super(module, findSharedPartialsRoot(module), settings);
  }

  private static VirtualFile findSharedPartialsRoot(final Module module) {
    final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
    // The module must have Rails app paths; if it lacks them and assertions are off, the next line
    // throws a NullPointerException.
    assert railsAppPaths != null;
    final String sharedPartialsURL = railsAppPaths.getDefaultSharedPartialsRootURL();
    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    final VirtualFile sharedPartialsFolder = virtualFileManager.findFileByUrl(sharedPartialsURL);
    // If the default shared partials URL finds no file and assertions are off, null reaches the
    // superclass.
    assert sharedPartialsFolder != null;
    return sharedPartialsFolder;

  }

  private static final String presentableText = RBundle.message("rails.project.module.view.nodes.shared.partials.presentable");

  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return presentableText;
  }

  protected void updateImpl(PresentationData presentation) {
    // Replaces the whole presentation without calling super, so only this label and icon apply.
    presentation.setPresentableText(presentableText);
    presentation.setIcon(RailsIcons.RAILS_PARTIALS_FOLDER_CLOSED);
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.SHARED_PARTIALS_FOLDER;
  }

}
