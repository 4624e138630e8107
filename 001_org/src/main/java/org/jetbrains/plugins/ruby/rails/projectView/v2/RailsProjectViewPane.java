/*
 * Sets up the "Rails" pane of the project view. The tree structure is rooted at a RailsProjectNode
 * built with default view settings, and the tree hides that root. The pane gives the tree model,
 * the structure and a shared comparator to a Rails tree builder, and wraps that builder in a Rails
 * tree updater. The comparator orders nodes by weight, then by presentable text ignoring case.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.projectView.impl.AbstractProjectViewPSIPane;
import com.intellij.ide.projectView.impl.ProjectAbstractTreeStructureBase;
import com.intellij.ide.util.treeView.AbstractTreeBuilder;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.ide.util.treeView.AbstractTreeUpdater;
import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;

import icons.RubyIcons;

import java.util.Comparator;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsProjectNode;

/**
 * The "Rails" view of the project view: the Rails modules with their controllers, models, views,
 * helpers and other folders, as the structure providers place them. Nodes sort by weight, then by
 * name.
 */
public class RailsProjectViewPane extends AbstractProjectViewPSIPane {
  @NonNls public static final String ID = "RailsProjectView";

  /**
   * A lower weight always sorts first, whatever the names. Example: weights 1 and 3 give -1. With
   * equal weights, "models" and "Controllers" put "Controllers" first, since c comes before m
   * ignoring case.
   */
  private static final Comparator<NodeDescriptor> COMPARATOR = new Comparator<NodeDescriptor>() {
    public int compare(final NodeDescriptor d1, final NodeDescriptor d2) {
      if (d1.getWeight() != d2.getWeight()) {
        return d1.getWeight() < d2.getWeight() ? -1 : 1;
      }
      // String.valueOf turns a null text into "null". A descriptor that is not a tree node, or has
      // no text, then compares as that word instead of throwing.
      return String.valueOf(presentableText(d1)).compareToIgnoreCase(String.valueOf(presentableText(d2)));
    }
  };

  public RailsProjectViewPane(final Project project) {
    super(project);
  }

  /**
   * Only AbstractTreeNode descriptors carry a presentation here; any other descriptor gives null.
   */
  private static String presentableText(final NodeDescriptor descriptor) {
    return descriptor instanceof AbstractTreeNode ? ((AbstractTreeNode)descriptor).getPresentation().getPresentableText() : null;
  }

  public String getTitle() {
    return "Rails";
  }

  public Icon getIcon() {
    return RubyIcons.Rails.Rails;
  }

  public String getId() {
    return ID;
  }

  public int getWeight() {
    return 10;
  }

  protected ProjectAbstractTreeStructureBase createStructure() {
    return new ProjectAbstractTreeStructureBase(myProject) {
      // The root node is built once per structure and returned on every call, so the tree keeps a
      // single root instance.
      private final RailsProjectNode root = new RailsProjectNode(myProject, ViewSettings.DEFAULT);

      public Object getRootElement() {
        return root;
      }
    };
  }

  protected JTree createTree(final DefaultTreeModel treeModel) {
    final JTree tree = new JTree(treeModel);
    // With the root hidden, its children show as the top entries of the pane.
    tree.setRootVisible(false);
    return tree;
  }

  protected AbstractTreeBuilder createBuilder(final DefaultTreeModel treeModel) {
    // The builder gets the structure made by createStructure and the same comparator for every
    // level of the tree.
    return new RailsProjectViewTreeBuilder(myProject, myTree, treeModel, getTreeStructure(), COMPARATOR);
  }

  protected AbstractTreeUpdater createTreeUpdater(final AbstractTreeBuilder treeBuilder) {
    return new RailsProjectViewTreeUpdater(treeBuilder);
  }
}
