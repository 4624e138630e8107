// Stand-in of the host platform: icons painted side by side, left to right, in a row of fixed slots.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

public class RowIcon implements Icon {
    private final Icon[] myIcons;

    public RowIcon(int iconCount) {
        myIcons = new Icon[iconCount];
    }

    public void setIcon(Icon icon, int index) {
        myIcons[index] = icon;
    }

    public Icon getIcon(int index) {
        return myIcons[index];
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

    @Override
    public int getIconHeight() {
        int height = 0;
        for (Icon icon : myIcons) {
            if (icon != null) height = Math.max(height, icon.getIconHeight());
        }
        return height;
    }
}
