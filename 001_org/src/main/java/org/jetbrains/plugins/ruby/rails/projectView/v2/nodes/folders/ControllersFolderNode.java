/*
 * Shows the controllers root of a Rails application, sorted in the controllers group with the
 * controllers folder icon. Nodes are made through create, which returns null when the module has
 * no controllers root. Listing the controllers and subfolders is inherited unchanged.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * Node for the controllers root of a Rails application: its controllers, with their actions,
 * views and helpers, and its subfolders.
 */
public class ControllersFolderNode extends ControllersSubFolderNode {
  /**
   * The constructor is protected, so outside code goes through create, which checks the root
   * first.
   */
  protected ControllersFolderNode(@NotNull Module module, @NotNull VirtualFile controllersRoot, ViewSettings settings) {
    super(module, controllersRoot, settings);
  }

  /**
   * @return null when the module has no controllers folder
   */
  @Nullable
  public static ControllersFolderNode create(@NotNull Module module, ViewSettings settings) {
    // Example: for a module without a controllers root, create returns null and the caller gets no
    // node to add.
    final VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
    return controllersRoot != null ? new ControllersFolderNode(module, controllersRoot, settings) : null;
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile vFile = getVirtualFile();
    assert vFile != null;
    // The test text uses the virtual file's presentable name directly, not the folder name helper.
    return "Controllers: " + vFile.getPresentableName();
  }

  @Override
  protected void updateImpl(PresentationData presentation) {
    super.updateImpl(presentation);
    // The inherited update runs first; only the icon is replaced.
    presentation.setIcon(RubyIcons.Rails.ProjectView.Controllers_folder_closed);
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CONTROLLERS_FOLDER;
  }
}
