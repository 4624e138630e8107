/*
 * Shows a Ruby helper module as a project-view node whose children are the module's own methods.
 * The node is keyed by the module and the "CONTROLLERS_SUBTREE" tag, and that same tag is handed
 * to each MethodNode child. The node's presentation, sort order and test text come from the
 * module, and a double click does not expand it.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import icons.RubyIcons;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class HelperNode extends AbstractRailsPsiNodeDescriptor {
  public HelperNode(@NotNull Module module,
                    @NotNull final RModule rModule,
                    @Nullable ViewSettings viewSettings) {
    // The NodeId pairs the module with the "CONTROLLERS_SUBTREE" tag, and children reuse that tag
    // so the tree nodes share one subtree key.
    super(module, viewSettings, new NodeId(rModule, "CONTROLLERS_SUBTREE"));
  }

  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();

    // The value is the RModule given to the constructor, so the assert holds unless the value has
    // since been cleared.
    final RModule helperModule = extractPsiFromValue();
    assert helperModule != null;
    // Only RMethod entries among the module's structure elements become children; other structure
    // elements are dropped.
    for (RMethod rMethod : RContainerUtil.selectElementsByType(helperModule.getStructureElements(), RMethod.class)) {
      children.add(new MethodNode(getModule(), rMethod, "CONTROLLERS_SUBTREE", getSettings()));
    }
    // A module with no methods yields null rather than an empty list.
    return children.isEmpty() ? null : children;
  }

  @Override
  protected RModule extractPsiFromValue() {
    // Narrows the inherited value to RModule; the constructor only ever stores a module.
    return (RModule) super.extractPsiFromValue();
  }

  @Override
  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    final RModule rModule = (RModule) psiElement;
    return rModule.getName();
  }

  @Override
  protected void updateImpl(PresentationData data) {
    super.updateImpl(data);
    // Set after the superclass update so that this icon is the one finally shown.
    data.setIcon(RubyIcons.Rails.Helpers_folder_closed);
  }

  @Override
  @NotNull
  public SortInfo getSortInformation() {
    return SortInfo.HELPER;
  }

  @Override
  public boolean expandOnDoubleClick() {
    return false;
  }
}
