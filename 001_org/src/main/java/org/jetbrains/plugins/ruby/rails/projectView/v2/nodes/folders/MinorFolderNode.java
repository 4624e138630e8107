/*
 * Shows an ordinary directory in the project view as a "minor" folder. It reuses the base folder
 * presentation and only swaps in the minor-folder icon, unless the directory lies in test source
 * content. The test presentation prefixes the folder's presentable name with "Minor: ". The
 * topLevel constructor argument is not stored.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

public class MinorFolderNode extends FolderNode {
  public MinorFolderNode(@NotNull final Module module, @NotNull final VirtualFile directory, final boolean topLevel,
                         final ViewSettings viewSettings) {
    super(module, directory, viewSettings);
  }

  @Override
  protected String getTestPresentationImpl(@NotNull final NodeId nodeId, @NotNull final PsiElement psiElement) {
    final VirtualFile baseDirectory = getVirtualFile();
    assert baseDirectory != null;
    // For example, a folder whose presentable name is "tmp" yields "Minor: tmp".
    return "Minor: " + getFolderPresentableName(baseDirectory);
  }

  @Override
  protected void updateImpl(final PresentationData data) {
    // The superclass fills in the text and icon first, so the early return below leaves its icon
    // in place.
    super.updateImpl(data);
    final VirtualFile baseDirectory = getVirtualFile();
    assert baseDirectory != null;
    // The PSI directory is fetched only so its presence can be asserted; nothing else reads it.
    final PsiDirectory psiElement = extractPsiFromValue();
    assert psiElement != null;
    // folders inside test sources keep the icon set by the parent node
    if (ProjectRootManager.getInstance(getProject()).getFileIndex().isInTestSourceContent(baseDirectory)) return;
    data.setIcon(RubyIcons.Rails.ProjectView.Minor_folder_closed);
  }
}
