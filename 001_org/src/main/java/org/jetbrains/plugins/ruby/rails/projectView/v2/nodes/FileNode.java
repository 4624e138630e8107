/*
 * Shows one file as a leaf of the Rails project view. The node id pairs the file's PSI with the
 * mark of the subtree it is shown in. The display text is the file name and the icon comes from
 * the file type. Subclasses can change the shown name through getFilePresentableName and the sort
 * group through getSortInformation.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;

/**
 * Leaf node for a file of a Rails application; the mark tells the subtree it is shown in.
 */
public class FileNode extends AbstractRailsPsiNodeDescriptor {
  public FileNode(@NotNull Module module, @NotNull VirtualFile file, @Nullable String nodeIdPrefix, ViewSettings settings) {
    super(module, settings, createNodeId(module, file, nodeIdPrefix));
  }

  /**
   * The file must have PSI; callers check it first.
   */
  private static NodeId createNodeId(Module module, VirtualFile file, String nodeIdPrefix) {
    // The PSI lookup sits in a static helper because it has to finish before the super call. The
    // assert fails when the file has no PSI.
    final PsiFile psiFile = PsiManager.getInstance(module.getProject()).findFile(file);
    assert psiFile != null;
    return new NodeId(psiFile, nodeIdPrefix);
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    // The test text uses the same name helper as the display text, so overriding
    // getFilePresentableName changes both.
    return "File: " + getFilePresentableName((PsiFile)psiElement);
  }

  @Override
  protected PsiFile extractPsiFromValue() {
    return (PsiFile)super.extractPsiFromValue();
  }

  @Override
  @Nullable
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    // A file node has no children, so this returns null.
    return null;
  }

  @Override
  protected void updateImpl(PresentationData data) {
    final PsiFile file = extractPsiFromValue();
    // The value holds the PsiFile that was given to the id; the assert fails when extraction gives
    // nothing back.
    assert file != null;
    data.setPresentableText(getFilePresentableName(file));
    data.setIcon(file.getFileType().getIcon());
  }

  protected String getFilePresentableName(@NotNull PsiFile file) {
    return file.getName();
  }

  @Override
  @NotNull
  public SortInfo getSortInformation() {
    return SortInfo.FILE;
  }
}
