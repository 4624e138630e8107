// Stand-in of the host platform: the platform's common icons.
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public class IconUtil {
    public static Icon getAddIcon() {
        return IconLoader.getIcon("/general/add.png");
    }
}
