// Stand-in of the host platform: the form designer's grid layout, laid out by Swing's GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridLayoutManager extends GridBagLayout {
    private final Insets myMargin;

    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                             boolean sameSizeHorizontally, boolean sameSizeVertically) {
        myMargin = margin;
    }

    @Override
    public void addLayoutComponent(Component component, Object constraints) {
        if (!(constraints instanceof GridConstraints)) {
            super.addLayoutComponent(component, constraints);
            return;
        }
        GridConstraints c = (GridConstraints) constraints;
        GridBagConstraints g = new GridBagConstraints();
        g.gridy = c.row;
        g.gridx = c.column;
        g.gridheight = c.rowSpan;
        g.gridwidth = c.colSpan;
        g.insets = myMargin;
        boolean horizontal = (c.fill & GridConstraints.FILL_HORIZONTAL) != 0;
        boolean vertical = (c.fill & GridConstraints.FILL_VERTICAL) != 0;
        g.fill = horizontal && vertical ? GridBagConstraints.BOTH
                 : horizontal ? GridBagConstraints.HORIZONTAL : vertical ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
        g.anchor = (c.anchor & GridConstraints.ANCHOR_WEST) != 0 ? GridBagConstraints.WEST
                   : (c.anchor & GridConstraints.ANCHOR_EAST) != 0 ? GridBagConstraints.EAST
                   : (c.anchor & GridConstraints.ANCHOR_NORTH) != 0 ? GridBagConstraints.NORTH
                   : (c.anchor & GridConstraints.ANCHOR_SOUTH) != 0 ? GridBagConstraints.SOUTH : GridBagConstraints.CENTER;
        g.weightx = (c.hSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
        g.weighty = (c.vSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
        super.addLayoutComponent(component, g);
    }
}
