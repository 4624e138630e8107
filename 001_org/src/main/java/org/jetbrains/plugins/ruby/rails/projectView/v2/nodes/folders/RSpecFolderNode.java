/*
 * Represents the RSpec spec folder of a Rails module. Its location comes from passing the
 * application home URL to RSpecUtil. The root file and the URL string both come from
 * resolveRSpecUrl, and both are handed to the superclass. The tree keeps the superclass
 * presentation and replaces only the text with a localized label.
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
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.testing.rspec.RSpecUtil;

public class RSpecFolderNode extends FolderSubFolderNode {

  private static final String presentableText = RBundle.message("rails.project.module.view.nodes.rspec.presentable");

  public RSpecFolderNode(@NotNull Module module, ViewSettings settings) {
    // resolveRSpecUrl runs twice, once inside findRSpecRoot and once here. Both calls read the
    // same app paths, so the root file and the URL agree.
    super(module, findRSpecRoot(module), resolveRSpecUrl(module), settings);
  }

  private static VirtualFile findRSpecRoot(final Module module) {
    final String rspecFolderURL = resolveRSpecUrl(module);
    final VirtualFileManager virtualFileManager = VirtualFileManager.getInstance();
    final VirtualFile virtualFile = virtualFileManager.findFileByUrl(rspecFolderURL);
    // The spec folder must exist; with assertions disabled a missing folder reaches the superclass
    // as null.
    assert virtualFile != null;

    return virtualFile;

  }

  private static String resolveRSpecUrl(Module module) {
    final StandardRailsPaths railsAppPaths = RailsFacetUtil.getRailsAppPaths(module);
    assert railsAppPaths != null;
    return RSpecUtil.getRailsSpecFolderPathOrUrl(railsAppPaths.getRailsApplicationHomeURL());
  }

  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    // Gives "null" when no virtual file is attached and "RSpec" otherwise, so the folder name
    // never affects the test output.
    return getVirtualFile() == null ? "null" : "RSpec";
  }

  protected void updateImpl(PresentationData presentation) {
    // The superclass runs first, so the label set next overrides its text while keeping anything
    // else it set, such as the icon.
    super.updateImpl(presentation);

    presentation.setPresentableText(presentableText);
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.RSPEC_TESTS_FOLDER;
  }

}
