/*
 * Shows the application controller as a node called "application" over the controllers root, with
 * the application folder icon. Listing drops every directory and every file that is not the
 * application controller. That file is shown as its Ruby classes when any are added; otherwise it
 * is shown as a plain file node. The node sorts in its own application group.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.nameConventions.ControllersConventions;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * The "application" node of a Rails application: the application controller, which the
 * controllers folder node leaves out, shown over the controllers root.
 */
public class ApplicationFolderNode extends ControllersSubFolderNode {
  public ApplicationFolderNode(@NotNull Module module, ViewSettings settings) {
    // "APPLICATION" is the subtree mark. Since NodeId equality includes the mark, these ids stay
    // apart from ids for the same elements under the controllers node.
    super(module, findControllersRoot(module), "APPLICATION", settings);
  }

  private static VirtualFile findControllersRoot(final Module module) {
    final VirtualFile controllersRoot = RailsUtil.getControllersRoot(module);
    // The assert fails when the module has no controllers root, so this node needs a module that
    // has one.
    assert controllersRoot != null;
    return controllersRoot;
  }

  /**
   * Only the application controller's file is listed.
   */
  @Override
  protected boolean skipFileOrDir(@NotNull VirtualFile fileOrDir) {
    // Example: a subfolder "admin" is skipped because it is a directory, and users_controller.rb
    // is skipped because it is not the application controller. Only the file the conventions
    // accept as the application controller passes.
    return fileOrDir.isDirectory() || !ControllersConventions.isApplicationControllerFile(fileOrDir, getModule());
  }

  @Override
  protected void processNotDirectoryFile(List<AbstractTreeNode> children, VirtualFile file) {
    // When no class nodes were added for the file, a plain file node keeps it visible.
    // createFileNode may return null, and then nothing is added.
    if (!addRClassesFromFile(children, file)) {
      final AbstractTreeNode fileNode = createFileNode(file);
      if (fileNode != null) {
        children.add(fileNode);
      }
    }
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return "Application";
  }

  @Override
  protected void updateImpl(PresentationData presentation) {
    // The inherited update runs first; the text and icon are then overwritten.
    super.updateImpl(presentation);
    presentation.setPresentableText("application");
    presentation.setIcon(RubyIcons.Rails.ProjectView.Application_folder_closed);
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.APPLICATION_FOLDER;
  }
}
