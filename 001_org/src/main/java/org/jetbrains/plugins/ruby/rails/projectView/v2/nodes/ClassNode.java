/*
 * Builds a project-view tree node for a Ruby class. Its children are method nodes and nested class
 * nodes, and each nested class node builds its own children the same way. getChildrenImpl collects
 * children through the overridable buildChildren, which subclasses extend before calling super.
 * The location root mark stored in this node's NodeId is copied to every child, so one subtree
 * keeps a single mark.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.projectView.id.NodeId;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.utils.RContainerUtil;

public class ClassNode extends AbstractRailsPsiNodeDescriptor {

  public ClassNode(@NotNull Module module, @NotNull RClass rClass, @Nullable String locationRootMark, @Nullable ViewSettings viewSettings) {
    super(module, viewSettings, new NodeId(rClass, locationRootMark));
  }

  protected String getTestPresentationImpl(@NotNull NodeId nodeId, @NotNull PsiElement psiElement) {
    return "RClass: " + ((RClass)psiElement).getName();
  }

  @Override
  protected RClass extractPsiFromValue() {
    // The cast holds because the constructor always stores an RClass in the NodeId.
    return (RClass) super.extractPsiFromValue();
  }

  @Nullable
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    List<AbstractTreeNode> children = new ArrayList<AbstractTreeNode>();

    Module module = getModule();
    RClass rClass = extractPsiFromValue();
    assert rClass != null;

    buildChildren(module, rClass, children);

    // An empty list is turned into null, so a class with no methods and no inner classes reports
    // no children.
    return children.isEmpty() ? null : children;
  }

  protected void buildChildren(Module module, RClass rClass, List<AbstractTreeNode> children) {
    final List<RMethod> methods = RContainerUtil.selectElementsByType(rClass.getStructureElements(), RMethod.class);
    final String locationRootMark = getValue().getLocationRootMark();
    for (RMethod method : methods) {
      children.add(createNodeForMethod(module, method, locationRootMark));
    }

    //Process inner classes
    final List<RClass> classes = RContainerUtil.getTopLevelClasses(rClass);
    for (RClass inner : classes) {
      // RObjectClass entries are skipped. Every other inner class becomes a plain ClassNode, even
      // inside a model node.
      if (inner instanceof RObjectClass) {
        continue;
      }
      children.add(new ClassNode(module, inner, locationRootMark, getSettings()));
    }
  }

  @NotNull
  protected MethodNode createNodeForMethod(Module module, RMethod method, String locationRootMark) {
    MethodNode result = new MethodNode(module, method, locationRootMark, getSettings());
    return result;
  }


  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return SortInfo.CLASS;
  }

  @Override
  public boolean expandOnDoubleClick() {
    // Double-clicking this node does not expand it.
    return false;
  }

  @Nullable
  public String getNodeTypeName() {
    // A plain class reports no type name; the model subclass returns "model".
    return null;
  }
}
