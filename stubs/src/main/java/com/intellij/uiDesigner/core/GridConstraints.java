// Stand-in of the host platform: where a component sits in a form's grid and how it is sized.
package com.intellij.uiDesigner.core;

import java.awt.Dimension;

/**
 * Holds a component's cell, span, anchor, fill, size policies, sizes and indent for
 * GridLayoutManager; the flag values match the platform's, but here the fields are public and
 * final, with no setters.
 */
public class GridConstraints implements Cloneable {
    public static final int ANCHOR_CENTER = 0;
    public static final int ANCHOR_NORTH = 1;
    public static final int ANCHOR_SOUTH = 2;
    public static final int ANCHOR_EAST = 4;
    public static final int ANCHOR_WEST = 8;
    public static final int ANCHOR_NORTHEAST = ANCHOR_NORTH | ANCHOR_EAST;
    public static final int ANCHOR_SOUTHEAST = ANCHOR_SOUTH | ANCHOR_EAST;
    public static final int ANCHOR_SOUTHWEST = ANCHOR_SOUTH | ANCHOR_WEST;
    public static final int ANCHOR_NORTHWEST = ANCHOR_NORTH | ANCHOR_WEST;

    public static final int FILL_NONE = 0;
    public static final int FILL_HORIZONTAL = 1;
    public static final int FILL_VERTICAL = 2;
    public static final int FILL_BOTH = 3;

    public static final int SIZEPOLICY_FIXED = 0;
    public static final int SIZEPOLICY_CAN_SHRINK = 1;
    public static final int SIZEPOLICY_CAN_GROW = 2;
    public static final int SIZEPOLICY_WANT_GROW = 4;

    public final int row;
    public final int column;
    public final int rowSpan;
    public final int colSpan;
    public final int anchor;
    public final int fill;
    public final int hSizePolicy;
    public final int vSizePolicy;
    public final Dimension minimumSize;
    public final Dimension preferredSize;
    public final Dimension maximumSize;
    public final int indent;

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
                           int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize) {
        this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize, 0, false);
    }

    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
                           int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize,
                           int indent) {
        this(row, column, rowSpan, colSpan, anchor, fill, hSizePolicy, vSizePolicy, minimumSize, preferredSize, maximumSize, indent, false);
    }

    /**
     * useParentLayout is ignored here, while the platform's constraints keep it.
     */
    public GridConstraints(int row, int column, int rowSpan, int colSpan, int anchor, int fill, int hSizePolicy,
                           int vSizePolicy, Dimension minimumSize, Dimension preferredSize, Dimension maximumSize,
                           int indent, boolean useParentLayout) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.colSpan = colSpan;
        this.anchor = anchor;
        this.fill = fill;
        this.hSizePolicy = hSizePolicy;
        this.vSizePolicy = vSizePolicy;
        this.minimumSize = minimumSize;
        this.preferredSize = preferredSize;
        this.maximumSize = maximumSize;
        this.indent = indent;
    }
}
