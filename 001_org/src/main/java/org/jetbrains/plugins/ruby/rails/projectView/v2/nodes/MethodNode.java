/*
 * Shows one Ruby method as a leaf of the project view. Its id is the method and the mark of the
 * subtree it appears in. The display text comes from the base class update, with the method name
 * as a fallback, and the node sorts in the method group.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

/**
 * Leaf node for a method of a class or module shown in the Rails project view.
 */
public class MethodNode extends AbstractRailsPsiNodeDescriptor {
  public MethodNode(@NotNull Module module, @NotNull RMethod method, @Nullable String locationRootMark,
                    @Nullable ViewSettings viewSettings) {
    super(module, viewSettings, new NodeId(method, locationRootMark));
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return "RMethod: " + ((RMethod)psiElement).getName();
  }

  @Override
  @Nullable
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    return null;
  }

  @Override
  protected void updateImpl(PresentationData data) {
    super.updateImpl(data);
    // The method name is used only when the base update set no text. A missing element leaves the
    // text null.
    if (data.getPresentableText() == null) {
      final PsiElement method = extractPsiFromValue();
      data.setPresentableText(method != null ? ((RMethod)method).getName() : null);
    }
  }

  @Override
  @NotNull
  public SortInfo getSortInformation() {
    return SortInfo.METHOD;
  }

  @Override
  public boolean expandOnDoubleClick() {
    // Returns false, so a double click on this leaf is not taken as a request to expand it.
    return false;
  }
}
