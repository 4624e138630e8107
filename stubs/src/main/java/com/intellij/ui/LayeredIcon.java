// Stand-in of the host platform: icons painted one over another, layer 0 first.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;

/**
 * All layers share one origin, whereas the platform's icon allows per-layer shifts.
 */
public class LayeredIcon extends SlottedIcon {
    public LayeredIcon(int layerCount) {
        super(layerCount);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        for (Icon icon : myIcons) {
            if (icon != null) icon.paintIcon(c, g, x, y);
        }
    }

    @Override
    public int getIconWidth() {
        int width = 0;
        for (Icon icon : myIcons) {
            if (icon != null) width = Math.max(width, icon.getIconWidth());
        }
        return width;
    }
}
