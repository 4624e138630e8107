// Stand-in of the host platform: the layout of forms, a grid of rows and columns; laid out by Swing's
// GridBagLayout from each component's GridConstraints.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * Hands layout to Swing's GridBagLayout, converting each GridConstraints when the component is
 * added, instead of using the platform's own grid algorithm.
 */
public class GridLayoutManager extends GridBagLayout {
    private final int myRowCount;
    private final int myColumnCount;
    private final Insets myMargin;
    private final int myHGap;
    private final int myVGap;

    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap) {
        this(rowCount, columnCount, margin, hGap, vGap, false, false);
    }

    /**
     * The sameSize flags are ignored here, unlike in the platform.
     */
    public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap,
                             boolean sameSizeHorizontally, boolean sameSizeVertically) {
        myRowCount = rowCount;
        myColumnCount = columnCount;
        myMargin = margin;
        myHGap = hGap < 0 ? 5 : hGap;
        myVGap = vGap < 0 ? 5 : vGap;
    }

    public int getRowCount() {
        return myRowCount;
    }

    public int getColumnCount() {
        return myColumnCount;
    }

    @Override
    public void addLayoutComponent(Component comp, Object constraints) {
        if (!(constraints instanceof GridConstraints)) {
            super.addLayoutComponent(comp, constraints);
            return;
        }
        GridConstraints c = (GridConstraints) constraints;
        if (c.row + c.rowSpan > myRowCount || c.column + c.colSpan > myColumnCount) {
            throw new IllegalArgumentException("Cell (" + c.row + ", " + c.column + ") is outside the " + myRowCount + "x" + myColumnCount + " grid");
        }
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = c.column;
        g.gridy = c.row;
        g.gridwidth = c.colSpan;
        g.gridheight = c.rowSpan;
        g.fill = c.fill == GridConstraints.FILL_BOTH ? GridBagConstraints.BOTH
                : c.fill == GridConstraints.FILL_HORIZONTAL ? GridBagConstraints.HORIZONTAL
                : c.fill == GridConstraints.FILL_VERTICAL ? GridBagConstraints.VERTICAL : GridBagConstraints.NONE;
        g.anchor = anchor(c.anchor);
        // Only WANT_GROW earns spare space here; CAN_GROW, CAN_SHRINK and the minimum and maximum
        // sizes are ignored.
        g.weightx = (c.hSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1.0 : 0.0;
        g.weighty = (c.vSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1.0 : 0.0;
        g.insets = new Insets(c.row == 0 ? myMargin.top : myVGap / 2, (c.column == 0 ? myMargin.left : myHGap / 2) + c.indent * 10,
                              c.row + c.rowSpan == myRowCount ? myMargin.bottom : myVGap / 2,
                              c.column + c.colSpan == myColumnCount ? myMargin.right : myHGap / 2);
        // Unlike the platform's layout, this writes the constraint's preferred size into the
        // component itself.
        if (c.preferredSize != null && comp instanceof javax.swing.JComponent) {
            java.awt.Dimension size = ((javax.swing.JComponent) comp).getPreferredSize();
            ((javax.swing.JComponent) comp).setPreferredSize(new java.awt.Dimension(
                    c.preferredSize.width >= 0 ? c.preferredSize.width : size.width,
                    c.preferredSize.height >= 0 ? c.preferredSize.height : size.height));
        }
        super.addLayoutComponent(comp, g);
    }

    private static int anchor(int anchor) {
        boolean north = (anchor & GridConstraints.ANCHOR_NORTH) != 0;
        boolean south = (anchor & GridConstraints.ANCHOR_SOUTH) != 0;
        boolean east = (anchor & GridConstraints.ANCHOR_EAST) != 0;
        boolean west = (anchor & GridConstraints.ANCHOR_WEST) != 0;
        if (north) return west ? GridBagConstraints.NORTHWEST : east ? GridBagConstraints.NORTHEAST : GridBagConstraints.NORTH;
        if (south) return west ? GridBagConstraints.SOUTHWEST : east ? GridBagConstraints.SOUTHEAST : GridBagConstraints.SOUTH;
        if (west) return GridBagConstraints.WEST;
        if (east) return GridBagConstraints.EAST;
        return GridBagConstraints.CENTER;
    }
}
