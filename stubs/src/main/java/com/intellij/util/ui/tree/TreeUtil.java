// Stand-in of the host platform: tree helpers.
package com.intellij.util.ui.tree;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class TreeUtil {
    /** Expands the root's only child, if the root has exactly one. */
    public static void expandRootChildIfOnlyOne(JTree tree) {
        TreeModel model = tree.getModel();
        Object root = model.getRoot();
        if (root == null || model.getChildCount(root) != 1) return;
        tree.expandPath(new TreePath(new Object[]{root, model.getChild(root, 0)}));
    }
}
