/*
 * Type hierarchy view for Ruby classes and modules, built on the platform's
 * TypeHierarchyBrowserBase, which drives the UI and calls back into these overrides. It accepts
 * only class and module elements. For each hierarchy kind it builds the matching supertype,
 * subtype or full tree structure around the chosen container. Node order comes from a project-wide
 * sort setting. Modules count as interfaces, nothing can be deleted from the tree, and no legend
 * panel is shown.
 */
package org.jetbrains.plugins.ruby.ruby.lang.hierarchy;

import com.intellij.ide.hierarchy.HierarchyBrowserManager;
import com.intellij.ide.hierarchy.HierarchyNodeDescriptor;
import com.intellij.ide.hierarchy.HierarchyTreeStructure;
import com.intellij.ide.hierarchy.TypeHierarchyBrowserBase;
import com.intellij.ide.util.treeView.AlphaComparator;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;

import java.util.Comparator;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.hierarchy.treestructures.RubySubTypesHierarchyTreeStructure;
import org.jetbrains.plugins.ruby.ruby.lang.hierarchy.treestructures.RubySuperHierarchyTreeStructure;
import org.jetbrains.plugins.ruby.ruby.lang.hierarchy.treestructures.RubyTypeHierarchyTreeStructure;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.presentation.RContainerPresentationUtil;

public class RubyTypeHierarchyBrowser extends TypeHierarchyBrowserBase {
  private static final Logger logger = Logger.getInstance(RubyTypeHierarchyBrowser.class);

  public RubyTypeHierarchyBrowser(RContainer element) {
    super(element.getProject(), element);
  }

  @Override
  @Nullable
  protected PsiElement getElementFromDescriptor(@NotNull HierarchyNodeDescriptor descriptor) {
    // Descriptors of any other type give null, so the base class finds no element behind such
    // nodes.
    if(!(descriptor instanceof RubyTypeHierarchyNodeDescriptor)) {
      return null;
    }

    return ((RubyTypeHierarchyNodeDescriptor)descriptor).getContainerElement();
  }

  @Override
  protected void createTrees(@NotNull Map<String, JTree> trees) {
    final String group = "RubyTypeHierarchyPopupMenu";
    // The group name picks the popup menu actions attached to each created tree.
    createTreeAndSetupCommonActions(trees, group);
  }

  @Override
  protected JPanel createLegendPanel() {
    // Returning null means the browser shows no legend panel.
    return null;
  }

  @Override
  protected boolean isApplicableElement(@NotNull PsiElement element) {
    return (element instanceof RClass) || (element instanceof RModule);
  }

  @Override
  protected HierarchyTreeStructure createHierarchyTreeStructure(@NotNull String typeName, @NotNull PsiElement element) {
    // Each of the three platform type names maps to one tree structure. The casts assume the
    // element is an RContainer.
    if(SUPERTYPES_HIERARCHY_TYPE.equals(typeName)) {
      return new RubySuperHierarchyTreeStructure(myProject, (RContainer)element);
    }
    if(SUBTYPES_HIERARCHY_TYPE.equals(typeName)) {
      return new RubySubTypesHierarchyTreeStructure(myProject, (RContainer)element);
    }
    if(TYPE_HIERARCHY_TYPE.equals(typeName)) {
      return new RubyTypeHierarchyTreeStructure(myProject, (RContainer)element);
    }
    // An unknown type name is logged as an error and yields no structure.
    logger.error("unexpected typeName: " + typeName);
    return null;
  }

  private static final Comparator<NodeDescriptor> indexComparator = new Comparator<NodeDescriptor>() {
    @Override
    public int compare(NodeDescriptor o1, NodeDescriptor o2) {
      // Sorts ascending by descriptor index. For example, indexes 2 and 5 give -3, so index 2
      // comes first.
      return o1.getIndex() - o2.getIndex();
    }
  };

  @Override
  @NotNull
  public Comparator<NodeDescriptor> getComparator() {
    // The project-level setting is read on every call, so switching alphabetical sorting applies
    // the next time the comparator is requested.
    if(HierarchyBrowserManager.getInstance(myProject).getState().SORT_ALPHABETICALLY) {
      return AlphaComparator.INSTANCE;
    }
    return indexComparator;
  }

  @Override
  protected boolean isInterface(PsiElement psiElement) {
    // Modules are identified by their node's MODULE element type, and the base class treats them
    // as interfaces.
    return psiElement.getNode().getElementType() == RubyStubElementTypes.MODULE;
  }

  @Override
  protected boolean canBeDeleted(PsiElement psiElement) {
    // No node in this hierarchy can be deleted.
    return false;
  }

  @Override
  protected String getQualifiedName(PsiElement psiElement) {
    // The qualified name shown for an element is its container name with location, built by the
    // presentation utility.
    return RContainerPresentationUtil.getContainerNameWithLocation(((RContainer)psiElement), false);
  }
}
