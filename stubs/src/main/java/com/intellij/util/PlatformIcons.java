// Stand-in of the host platform: the host's common icons.
package com.intellij.util;

import com.intellij.openapi.util.IconLoader;

import javax.swing.Icon;

public interface PlatformIcons {
    Icon LIBRARY_ICON = IconLoader.getIcon("/nodes/ppLib.png");

    Icon DIRECTORY_CLOSED_ICON = IconLoader.getIcon("/nodes/folder.png");
}
