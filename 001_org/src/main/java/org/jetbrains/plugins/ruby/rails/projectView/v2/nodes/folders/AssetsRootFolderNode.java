/*
 * Shows one Sprockets load-path folder as the root of its own subtree, marked with the folder's
 * URL. The descriptor's type picks the sort group and is added to the test text.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * A folder of the Sprockets load path (app/assets/javascripts...), the root of its own subtree.
 * Images, stylesheets and javascripts folders come first, in that order.
 */
public class AssetsRootFolderNode extends FolderSubFolderNode {
  private final String myType;

  public AssetsRootFolderNode(@NotNull Module module, @NotNull LoadPathDescriptor descriptor, ViewSettings settings) {
    super(module, descriptor.getVirtualFile(), descriptor.getVirtualFile().getUrl(), settings);
    // Only the type is kept from the descriptor, and it may be null.
    myType = descriptor.getType();
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    // Example: an "images" folder gives "Assets: <name>(images)", with no space before the
    // parenthesis. A null type adds nothing.
    return "Assets: " + getFolderPresentableName(getVirtualFile()) + (myType != null ? "(" + myType + ")" : "");
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    // Matching is exact and case-sensitive, and calling equals on the literal copes with a null
    // type. Example: "fonts" gives ASSETS_CUSTOM_FOLDER, and null gives ASSETS_DEFAULT_FOLDER.
    if ("images".equals(myType)) {
      return RailsNodeDescriptor.SortInfo.ASSETS_IMAGES_FOLDER;
    }
    if ("stylesheets".equals(myType)) {
      return RailsNodeDescriptor.SortInfo.ASSETS_STYLESHEETS_FOLDER;
    }
    if ("javascripts".equals(myType)) {
      return RailsNodeDescriptor.SortInfo.ASSETS_JS_FOLDER;
    }
    return myType != null ? RailsNodeDescriptor.SortInfo.ASSETS_CUSTOM_FOLDER : RailsNodeDescriptor.SortInfo.ASSETS_DEFAULT_FOLDER;
  }
}
