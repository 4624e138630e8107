// Stand-in of the host platform: the platform's common icons.
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class IconUtil {
    public static Icon getAddIcon() {
        return IconLoader.getIcon("/general/add.png");
    }

    /** A blank icon of the usual size (a wider one when there is room for a visibility mark). */
    public static Icon getEmptyIcon(boolean showVisibility) {
        return showVisibility ? new com.intellij.util.ui.EmptyIcon(32, 16) : com.intellij.util.ui.EmptyIcon.ICON_16;
    }
}
