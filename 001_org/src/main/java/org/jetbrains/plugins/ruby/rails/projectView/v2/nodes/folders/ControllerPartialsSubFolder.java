/*
 * Shows a folder inside a controller's views folder. It keeps the partials filter and the
 * subfolder creation of its parent class, so deeper folders behave the same way. It is presented
 * as a plain folder: folder name, folder icon and the plain folder sort group.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

/**
 * A folder inside a controller's views folder, listing its partials and subfolders as a plain
 * folder does.
 */
public class ControllerPartialsSubFolder extends ControllerPartialsFolder {
  public ControllerPartialsSubFolder(@NotNull Module module, @NotNull VirtualFile directory, ViewSettings settings) {
    super(module, directory, settings);
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final VirtualFile dir = getVirtualFile();
    assert dir != null;
    return "Folder: " + getFolderPresentableName(dir);
  }

  @Override
  protected void updateImpl(PresentationData presentation) {
    // This update does not call super, so the partials icon of the parent class is never applied.
    // The assert fails when the value holds no directory.
    final PsiDirectory directory = extractPsiFromValue();
    assert directory != null;
    presentation.setPresentableText(getFolderPresentableName(directory.getVirtualFile()));
    presentation.setIcon(getFolderIcon(directory));
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.FOLDER;
  }
}
