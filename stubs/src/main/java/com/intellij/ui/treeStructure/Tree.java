// Stand-in of the host platform: the host's tree. With file colors enabled, each row is painted first in the
// color getFileColorFor gives its node's user object.
package com.intellij.ui.treeStructure;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Tree extends JTree {
    public Tree() {
        super(new DefaultMutableTreeNode());
    }

    public Color getFileColorFor(Object object) {
        return null;
    }

    public boolean isFileColorsEnabled() {
        return false;
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (isFileColorsEnabled()) {
            for (int row = 0; row < getRowCount(); row++) {
                Object node = getPathForRow(row).getLastPathComponent();
                Color color = node instanceof DefaultMutableTreeNode ? getFileColorFor(((DefaultMutableTreeNode) node).getUserObject()) : null;
                if (color == null) continue;
                Rectangle bounds = getRowBounds(row);
                g.setColor(color);
                g.fillRect(0, bounds.y, getWidth(), bounds.height);
            }
        }
        super.paintComponent(g);
    }
}
