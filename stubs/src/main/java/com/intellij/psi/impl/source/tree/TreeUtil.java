// Stand-in of the host platform: walks of syntax-tree nodes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.IElementType;

public class TreeUtil {
    private TreeUtil() {
    }

    /** The nearest node above of the type, or null. */
    public static ASTNode findParent(ASTNode node, IElementType type) {
        for (ASTNode parent = node.getTreeParent(); parent != null; parent = parent.getTreeParent()) {
            if (parent.getElementType() == type) return parent;
        }
        return null;
    }
}
