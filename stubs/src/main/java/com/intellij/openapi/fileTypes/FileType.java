// Stand-in of the host platform: the kind of a file (its name, and whether it holds text or bytes).
package com.intellij.openapi.fileTypes;

import javax.swing.Icon;

public interface FileType {
    String getName();

    boolean isBinary();

    default String getDescription() {
        return getName();
    }

    default String getDefaultExtension() {
        return "";
    }

    default Icon getIcon() {
        return null;
    }
}
