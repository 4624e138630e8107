/*
 * Shows the partials of a controller under its class node. Listing keeps directories and files
 * whose names start with "_", and drops every other file. Subfolders become
 * ControllerPartialsSubFolder nodes, which inherit the same filter, so nesting at any depth shows
 * only partials and folders. The node uses the partials folder icon and sorts in the partials
 * group.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * The partials of a controller, shown under its class node: the partial files ("_form.html.erb")
 * of its views folder and the subfolders there. Plain views are shown under their actions instead.
 */
public class ControllerPartialsFolder extends FolderSubFolderNode {
  public ControllerPartialsFolder(@NotNull Module module, @NotNull VirtualFile viewsFolder, ViewSettings settings) {
    // "CONTROLLERS_SUBTREE" is the same mark ViewNode uses, so these files are identified within
    // the controllers subtree.
    super(module, viewsFolder, "CONTROLLERS_SUBTREE", settings);
  }

  @Override
  protected boolean skipFileOrDir(@NotNull VirtualFile fileOrDir) {
    // Example: "_form.html.erb" is kept, "index.html.erb" is skipped, and a directory "shared" is
    // kept whatever its name.
    return !fileOrDir.isDirectory() && !fileOrDir.getName().startsWith("_");
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile directory) {
    // Each subfolder is built as a sub-folder node, so it keeps this filter but is drawn as a
    // plain folder.
    return new ControllerPartialsSubFolder(module, directory, getSettings());
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile dir = getVirtualFile();
    assert dir != null;
    return "Partials: " + getFolderPresentableName(dir);
  }

  @Override
  protected void updateImpl(PresentationData presentation) {
    // The inherited update sets the text; only the icon is replaced afterwards.
    super.updateImpl(presentation);
    presentation.setIcon(RailsIcons.RAILS_PARTIALS_FOLDER_CLOSED);
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.PARTIALS_FOLDER;
  }
}
