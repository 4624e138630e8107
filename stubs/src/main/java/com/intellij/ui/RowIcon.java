// Stand-in of the host platform: icons painted side by side, left to right, in a row of fixed slots.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class RowIcon extends SlottedIcon {
    public RowIcon(int iconCount) {
        super(iconCount);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        int offset = x;
        for (Icon icon : myIcons) {
            if (icon != null) {
                icon.paintIcon(c, g, offset, y);
                offset += icon.getIconWidth();
            }
        }
    }

    @Override
    public int getIconWidth() {
        int width = 0;
        for (Icon icon : myIcons) {
            if (icon != null) width += icon.getIconWidth();
        }
        return width;
    }
}
