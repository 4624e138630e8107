// Stand-in of the host platform: a library, a named set of roots.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.vfs.VirtualFile;

public interface Library {
    String getName();

    VirtualFile[] getFiles();
}
