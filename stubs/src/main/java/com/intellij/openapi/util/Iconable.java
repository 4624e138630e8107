// Stand-in of the host platform: something that has an icon, drawn as the flags ask.
package com.intellij.openapi.util;

import javax.swing.Icon;

public interface Iconable {
    int ICON_FLAG_VISIBILITY = 0x0001;

    Icon getIcon(int flags);
}
