// Stand-in of the host platform: an icon made of other icons held in a fixed number of slots, as high as the
// highest of them; how they are laid out is the subclass's.
package com.intellij.ui;

import javax.swing.Icon;

public abstract class SlottedIcon implements Icon {
    protected final Icon[] myIcons;

    protected SlottedIcon(int slotCount) {
        myIcons = new Icon[slotCount];
    }

    public void setIcon(Icon icon, int slot) {
        myIcons[slot] = icon;
    }

    public Icon getIcon(int slot) {
        return myIcons[slot];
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
