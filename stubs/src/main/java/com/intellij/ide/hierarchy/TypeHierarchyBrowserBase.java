// Stand-in of the host platform: a panel showing the supertypes, the subtypes or the whole hierarchy of a type,
// each in a tree of its own built from the language's tree structures.
package com.intellij.ide.hierarchy;

import com.intellij.ide.util.treeView.NodeDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TypeHierarchyBrowserBase extends JPanel implements HierarchyBrowser {
    public static final String TYPE_HIERARCHY_TYPE = "Class {0}";
    public static final String SUBTYPES_HIERARCHY_TYPE = "Subtypes of {0}";
    public static final String SUPERTYPES_HIERARCHY_TYPE = "Supertypes of {0}";

    protected final Project myProject;
    private final PsiElement myElement;
    private final Map<String, JTree> myTrees = new HashMap<>();
    private String myCurrentViewType;

    protected TypeHierarchyBrowserBase(Project project, PsiElement element) {
        super(new BorderLayout());
        myProject = project;
        myElement = element;
        createTrees(myTrees);
        final JPanel legend = createLegendPanel();
        if (legend != null) add(legend, BorderLayout.SOUTH);
    }

    protected abstract PsiElement getElementFromDescriptor(HierarchyNodeDescriptor descriptor);

    protected abstract void createTrees(Map<String, JTree> trees);

    protected abstract JPanel createLegendPanel();

    protected abstract boolean isApplicableElement(PsiElement element);

    protected abstract HierarchyTreeStructure createHierarchyTreeStructure(String typeName, PsiElement element);

    public abstract Comparator<NodeDescriptor> getComparator();

    protected abstract boolean isInterface(PsiElement psiElement);

    protected abstract boolean canBeDeleted(PsiElement psiElement);

    protected abstract String getQualifiedName(PsiElement psiElement);

    /** One tree for each kind of hierarchy; the group names the actions of their popup menus. */
    protected void createTreeAndSetupCommonActions(Map<String, JTree> trees, String group) {
        for (String type : Arrays.asList(SUPERTYPES_HIERARCHY_TYPE, SUBTYPES_HIERARCHY_TYPE, TYPE_HIERARCHY_TYPE)) {
            final JTree tree = new JTree(new DefaultTreeModel(new DefaultMutableTreeNode()));
            tree.setName(group);
            trees.put(type, tree);
        }
    }

    /** Shows the hierarchy of the kind in its tree, sorted by the comparator; false when the element has none. */
    public boolean changeView(String typeName) {
        final JTree tree = myTrees.get(typeName);
        if (tree == null || !isApplicableElement(myElement)) return false;
        final HierarchyTreeStructure structure = createHierarchyTreeStructure(typeName, myElement);
        if (structure == null) return false;
        tree.setModel(new DefaultTreeModel(build(structure, structure.getRootElement())));
        if (myCurrentViewType != null) remove(myTrees.get(myCurrentViewType));
        add(tree, BorderLayout.CENTER);
        myCurrentViewType = typeName;
        return true;
    }

    public JTree getTree(String typeName) {
        return myTrees.get(typeName);
    }

    /** The element of the selected node in the tree shown, else the element the hierarchy was asked for. */
    public PsiElement getSelectedElement() {
        final JTree tree = myCurrentViewType == null ? null : myTrees.get(myCurrentViewType);
        final Object node = tree == null || tree.getSelectionPath() == null ? null : tree.getSelectionPath().getLastPathComponent();
        final Object descriptor = node instanceof DefaultMutableTreeNode ? ((DefaultMutableTreeNode) node).getUserObject() : null;
        return descriptor instanceof HierarchyNodeDescriptor ? getElementFromDescriptor((HierarchyNodeDescriptor) descriptor) : myElement;
    }

    private DefaultMutableTreeNode build(HierarchyTreeStructure structure, Object element) {
        final DefaultMutableTreeNode node = new DefaultMutableTreeNode(element);
        final List<NodeDescriptor> children = new ArrayList<>();
        for (Object child : structure.getChildElements(element)) {
            if (child instanceof NodeDescriptor) children.add((NodeDescriptor) child);
        }
        children.sort(getComparator());
        for (NodeDescriptor child : children) {
            node.add(build(structure, child));
        }
        return node;
    }
}
